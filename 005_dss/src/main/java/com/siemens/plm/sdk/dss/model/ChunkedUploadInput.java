package com.siemens.plm.sdk.dss.model;

/**
 * Input data for chunked upload
 */
public class ChunkedUploadInput
{
	//These fields are used when ChunkedUploadInput is added to a queue
	private int chunks;
	private int partIndex;
	private int partSize;
	private boolean lastPart;
	private ContentInfo contentInfo;
	private InitUploadOutput initUploadOutput;
	private CancelTask cancelTask;
	private byte [] dataBytes = null;
	
	/**
	 * Get number of chunks for the part.
	 * @return number of chunks for the part
	 */
	public int getChunks() 
	{
		return chunks;
	}
	
	/**
	 * Set number of chunks for the part.
	 * @param chunks Number of chunks
	 */
	public void setChunks(int chunks) 
	{
		this.chunks = chunks;
	}
	
	/**
	 * Set data bytes for the part
	 * @param b Byte array
	 */
	public void setDataBytes(byte []b) 
	{
		this.dataBytes = b;
	}
	
	/**
	 * Get data bytes for the part
	 * @return byte array with data
	 */
	public byte[] getDataBytes( ) 
	{
		return dataBytes;
	}
	
	
	/**
	 * Get part index.
	 * @return part index
	 */
	public int getPartIndex() 
	{
		return partIndex;
	}
	
 	/**
     * Set part index
     * @param partIndex Part index
     */
    public void setPartIndex(int partIndex) 
    {
        this.partIndex = partIndex;
    }
    
    /**
     * Get part size.
     * @return part size
     */
    public int getPartSize() 
    {
        return partSize;
    }
    
    /**
     * Set part size
     * @param partSize Part size
     */
    public void setPartSize(int partSize) 
    {
        this.partSize = partSize;
    }
    
    
    /**
     * Will return true if part is last.
     * @return true if part is last
     */
    public boolean isLastPart() 
    {
        return lastPart;
    }
    
    /**
     * Set last part flag
     * @param lastPart is part last
     */
    public void setLastPart(boolean lastPart) 
    {
        this.lastPart = lastPart;
    }
    
    /**
     * Get content info.
     * @return content info
     */
    public ContentInfo getContentInfo() 
    {
    	return contentInfo;
    }
    
    /** 
     * Set content info
     * @param contentInfo Content info
     */
    public void setContentInfo(ContentInfo contentInfo) 
    {
    	this.contentInfo = contentInfo;
    }
    
    /**
     * Used to get response data.
     * @return initial upload output.
     */
    public InitUploadOutput getInitUploadOutput() 
    {
        return initUploadOutput;
    }
    
    /**
     * Set response data.
     * @param initUploadOutput Initial upload output
     */
    public void setInitUploadOutput(InitUploadOutput initUploadOutput) 
    {
    	this.initUploadOutput = initUploadOutput;
    }
    
    public CancelTask getCancelTask() 
    {
        return cancelTask;
    }
    
    public void setCancelTask(CancelTask cancelTask) 
    {
        this.cancelTask = cancelTask;
    }
    
	@Override
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		String newLine = System.lineSeparator();
		sb.append("Part Index: " + partIndex);
		sb.append(newLine);
		
		sb.append("Number of chunks: " + chunks);
		sb.append(newLine);
		
		sb.append("Part size: " + partSize);
		sb.append(newLine);
		
		sb.append("Is last part: " + lastPart);
		sb.append(newLine);
		
		if( cancelTask != null) 
		{
			sb.append("Is task cancelled: " + cancelTask.isCancel());
			sb.append(newLine);
		}
		
	
		
		if( dataBytes != null) 
		{
			sb.append("Data size: " + dataBytes.length);
			sb.append(newLine);
		}
		else 
		{
			sb.append("Data is not set or is null");
			sb.append(newLine);
		}
		
		if( contentInfo != null) 
		{
			sb.append(contentInfo.toString());
			sb.append(newLine);
		}
		
		if( initUploadOutput != null) 
		{
			sb.append(initUploadOutput.toString());
			sb.append(newLine);
		}
		
		return sb.toString();
	}
}
