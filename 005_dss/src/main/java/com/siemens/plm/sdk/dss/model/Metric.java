/*
 * Accumulates transfer samples, each an amount and an elapsed time, into running totals, a sample
 * count and the lowest and highest per-sample rate, then formats them as summary strings. Samples
 * enter through either add overload, and the summary methods only read that state, so they can be
 * called at any time, even before the first sample. Amounts and rates can be multiplied by a scale
 * such as bytes-to-MB and are truncated to a fixed number of decimals by chopResolution.
 */
package com.siemens.plm.sdk.dss.model;

/**
 * Model class to capture metrics around download/upload to the datastore backed service large files
 */
public class Metric {
    private long datapoints = 0;
    private double totalTime = 0.0;
    private double totalVal = 0.0;
    /**
     * The start values let the first sample replace both bounds through Math.min and Math.max, for
     * any positive rate.
     */
    private double minRate = Double.MAX_VALUE;
    private double maxRate = Double.MIN_VALUE;
    
    public static final  double TIMER_RESOLUTION = 0.001; // default resolution 0.001 sec / 1 msec    
    
    // Values >=resolutionFactor will truncate digits after resolutionFactor
    // ie, 1000 will keep 3 digits after the decimal point.
    private static final  long DEFAULT_RESOLUTION_FACTOR = 1000;    
    /**
     * chopResolution multiplies by this, truncates to a long and divides back, so 1000 turns
     * 1.23456 into 1.234.
     */
    private long resolutionFactor = DEFAULT_RESOLUTION_FACTOR; 
    /**
     * Used only by the no-argument summaryScaled; the constructor takes a long, so through it only
     * whole-number scales can be set.
     */
    private double valScalingFactor = 1.0;
    private String units = "no units";
    public static final long BYTES_PER_MBYTE = 1048576;
    public static final long BYTES_PER_KBYTE = 1024;
    public static final double MBYTESCALE = 1.0/BYTES_PER_MBYTE;
    public static final double KBYTESCALE = 1.0/BYTES_PER_KBYTE;  
    public static final String MBS_UNITS = "MB/s";
    public static final String KBS_UNITS = "KB/s";
    
    public Metric(){ }
    
    /**
     * Constructor with scaling, resolution and units
     * @param scale scaling factor for transform metrics
     * @param resolution resolution factor for truncating reported values
     * @param xunits units label for transformed metrics
     */
    public Metric(long scale, long resolution, String xunits){
        valScalingFactor = scale;
        resolutionFactor = resolution;
        units = xunits;
    }

    /**
     * An individual entry for metric (block upload/download)
     * @param val to metric
     * @param time to metric
     */
    public void add(double val, double time){
        // A time of exactly 0 becomes 0.0005 s so the division cannot be by zero; 2048 bytes at
        // time 0 then give a rate of 4096000.
        double correctedtime = (time != 0) ? time : TIMER_RESOLUTION*0.50;
        double instRate = val/correctedtime;
        datapoints += 1;
        totalTime += correctedtime;
        totalVal += val;
        minRate = Math.min(instRate, minRate);
        maxRate = Math.max(instRate, maxRate);
    }

    /**
     * Combine two metrics into a single summary.
     * @param m with new block metrics
     * @param weight multiplier for counts
     */
    public void add(Metric m, double weight){
        // Folds another metric in as one sample: its total time is multiplied by weight and its
        // total value is not, and the count grows by one however many samples it held. For a total
        // of 4 over 2 s at weight 0.5 the rate is 4 over 1 s, 4.0.
        Double val = m.totalVal;
        Double time = m.totalTime*weight;
        double correctedtime = (time != 0) ? time : TIMER_RESOLUTION*0.5;
        double instRate = val/correctedtime;
        datapoints += 1;
        totalTime += correctedtime;
        totalVal += val;
        minRate = Math.min(instRate, minRate);
        maxRate = Math.max(instRate, maxRate);
    }
    /**
     * Total amount over total time, not the mean of the per-sample rates; three 2 MiB samples over
     * 1, 1.1 and 0.9 s give 6291456 over 3.0, which is 2097152.
     */
    public double avgRate(){
        return totalVal/totalTime;
    }

    /**
     * With one sample only the minimum rate is shown, since all three rates are then the same;
     * with none, a placeholder is returned.
     */
    public String summaryRaw(){
        if (datapoints == 0){
           return "(- / -)[0] * -";
        } else if (datapoints == 1){
            return "("+totalVal+" / "+totalTime+")[1] * "+minRate;
        } else {
            return "("+totalVal+" / "+totalTime+")["+datapoints+"] * "+minRate+", "+avgRate()+", "+maxRate;
        }
     }

      /**
       * Scales amounts and rates but leaves time unscaled; the three 2 MiB samples at MBYTESCALE
       * report a total of 6.0 and a minimum of 2097152 / 1.1 bytes/s, shown as 1.818 MB/s.
       */
      public String summaryScaled(double scale, String xunits){
        if (datapoints == 0){
           return "(- / -)[0] * - "+xunits+"";
        } else if (datapoints == 1){
            return "("+
                   chopResolution(totalVal*scale)+" / "+chopResolution(totalTime)+")[1] * "+
                   chopResolution(minRate*scale)+" "+xunits;
        } else {
            return "("+
                   chopResolution(totalVal*scale)+" / "+chopResolution(totalTime)+")["+
                   datapoints+"] * "+
                   chopResolution(minRate*scale)+" "+xunits+
                   ", "+chopResolution(avgRate()*scale)+" "+xunits+
                   ", "+chopResolution(maxRate*scale)+" "+xunits;
        }
     }

     public String summaryScaled(){
          return summaryScaled(valScalingFactor, units);
     }

     public String summaryScaledMBs(){
          return summaryScaled(MBYTESCALE, MBS_UNITS);
     }
     public String summaryScaledKBs(){
          return summaryScaled(KBYTESCALE, KBS_UNITS);
     }

     /**
      * Has no empty or single-sample branch, so before any add it prints the untouched bounds
      * after chopResolution.
      */
     public String summary(){
        return "("+
                chopResolution(totalVal)+" / "+
                chopResolution(totalTime)+") * "+
                chopResolution(minRate) +", "+chopResolution(avgRate())+", "+
                chopResolution(maxRate);
     }

    /**
     * Truncates toward zero; the cast to long caps very large products at Long.MAX_VALUE and turns
     * NaN into 0.
     */
    public double chopResolution(double num){
        long numAsLong = (long)(num*resolutionFactor);
        return  (double)numAsLong/resolutionFactor;
    }

    public static void main(String[] args) {
      // test code
      Metric m = new Metric();
    
      System.out.println("Empty Metrics...");
      System.out.println("summaryRaw() - "+m.summaryRaw());
      System.out.println("summaryScaled() - "+m.summaryScaled());
      System.out.println("summaryScaled(KBYTESCALE,\"kb/s\") - "+m.summaryScaled(KBYTESCALE,"kb/s"));
      System.out.println("summaryScaled(MBYTESCALE,\"mb/s\") - "+m.summaryScaled(MBYTESCALE,"mb/s"));
      System.out.println("summaryScaledKBs() - "+m.summaryScaledKBs());
      System.out.println("summaryScaledMBs() - "+m.summaryScaledMBs());

      // add some metric values.

      double magicnumber1 = 1.1;
      double magicnumber2 = .9; 

      // 2 MiB over 1 s gives a rate of 2097152 bytes per second.
      m.add(BYTES_PER_MBYTE * 2,1);
      m.add(BYTES_PER_MBYTE * 2,magicnumber1);
      m.add(BYTES_PER_MBYTE * 2,magicnumber2);

      System.out.println("2 MB Metrics...");
      System.out.println("summaryRaw() - "+m.summaryRaw());
      System.out.println("summaryScaled() - "+m.summaryScaled());
      System.out.println("summaryScaled(KBYTESCALE,\"kb/s\") - "+m.summaryScaled(KBYTESCALE,"kb/s"));
      System.out.println("summaryScaled(MBYTESCALE,\"mb/s\") - "+m.summaryScaled(MBYTESCALE,"mb/s"));
      System.out.println("summaryScaledKBs() - "+m.summaryScaledKBs());
      System.out.println("summaryScaledMBs() - "+m.summaryScaledMBs());

    }
}
