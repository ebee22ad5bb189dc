/*
 * Keeps running statistics for one stream of numbers: sum, count, maximum and minimum, plus a
 * rounded mean. An instance is either a plain counter, where addValue only grows the sum, or a
 * full aggregate that also updates count, max and min; the seeding constructor fixes the mode.
 */
package com.siemens.plm.bitools.analytics.sdk;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The Class AggregateData.
 */
class AggregateData {
	
	/**
	 * Instantiates a new aggregate data.
	 */
	AggregateData() {
		// Leaves firstVal true, so the first addValue replaces the placeholder minimum and
		// maximum of 0 instead of comparing against them.
		this.sum = 0.0;
		this.count = 0;
		this.max = 0.0;
		this.min = 0.0;
	}

	/**
	 * Instantiates a new aggregate data.
	 *
	 * @param value
	 *            the value
	 * @param incCounterOnly
	 *            the inc counter only
	 */
	AggregateData(double value, boolean incCounterOnly) {
		this.sum = value;
		this.count = 1;
		this.max = value;
		this.min = value;
		this.incCounterOnly = incCounterOnly;
		this.firstVal = false;
	}

	/**
	 * Adds the value.
	 *
	 * @param value
	 *            the value
	 * @return the aggregate data
	 */
	AggregateData addValue(double value) {
		// In counter mode count stays at the seeded 1 and the total lives in sum: seeded with 1.0
		// and given three more adds of 1.0, sum is 4.0 while count is still 1.
		this.sum += value;
		if (!this.incCounterOnly) {
			this.count += 1;
			if (value > this.max) {
				this.max = value;
			}
			if (!this.firstVal) {
				if (value < this.min) {
					this.min = value;
				}
			} else {
				this.min = value;
				this.max = value;
				this.firstVal = false;
			}
		}
		return this;
	}

	/**
	 * Checks if is inc counter only.
	 *
	 * @return true, if is inc counter only
	 */
	boolean isIncCounterOnly() {
		return incCounterOnly;
	}

	/**
	 * Gets the sum.
	 *
	 * @return the sum
	 */
	double getSum() {
		return sum;
	}

	/**
	 * Gets the count.
	 *
	 * @return the count
	 */
	double getCount() {
		return count;
	}

	/**
	 * Gets the average value.
	 *
	 * @return the average value
	 */
	double getAverageValue() {
		if (count > 0) {
			// Rounding the decimal string of the quotient makes HALF_UP act on the printed digits:
			// sum 10 and count 3 give 3.3333333333333335, which becomes 3.333.
			BigDecimal bigDec = new BigDecimal(Double.toString(sum / count));
			bigDec = bigDec.setScale(3, RoundingMode.HALF_UP);
			return bigDec.doubleValue();
		}
		// An empty aggregate reports 0.0 rather than the NaN that 0.0 / 0 would give.
		return 0.0;
	}

	/**
	 * Gets the max value.
	 *
	 * @return the max value
	 */
	double getMaxValue() {
		return max;
	}

	/**
	 * Gets the min value.
	 *
	 * @return the min value
	 */
	double getMinValue() {
		return min;
	}

	private double sum;

	private long count;

	private double max;

	private double min;

	private boolean incCounterOnly = false;

	private boolean firstVal = true;
}
