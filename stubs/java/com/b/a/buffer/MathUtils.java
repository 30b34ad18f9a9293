// Stand-in for com.b.a.buffer.MathUtils of the video-play tracker SDK, whose core is not in the
// tree: the sums and statistics PlaybackStats computes over buffering durations (seconds) and
// their start times.
package com.b.a.buffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class MathUtils {

	private static double sum(List<Double> values) {
		double sum = 0;
		for (Double value : values) {
			sum += value;
		}
		return sum;
	}

	/** The sum, rounded. */
	public static int sumRounded(List<Double> values) {
		return (int) Math.round(sum(values));
	}

	/** How many of the times lie within the last minutes. */
	public static int countWithin(List<Date> times, int minutes) {
		long since = new Date().getTime() - minutes * 60 * 1000L;
		int count = 0;
		for (Date time : times) {
			if (time.getTime() >= since) {
				count++;
			}
		}
		return count;
	}

	/** The nearest-rank percentile (0 to 100); 0 for no values. */
	public static double percentile(List<Double> values, int percentile) {
		if (values.isEmpty()) {
			return 0;
		}
		List<Double> sorted = new ArrayList<Double>(values);
		Collections.sort(sorted);
		int rank = (int) Math.ceil(percentile / 100.0 * sorted.size());
		return sorted.get(Math.min(Math.max(rank, 1), sorted.size()) - 1);
	}

	/** The mean; 0 for no values. */
	public static double average(List<Double> values) {
		return values.isEmpty() ? 0 : sum(values) / values.size();
	}

	/** The sum, at most limit seconds, rounded. */
	public static int sumWithin(List<Double> values, double limit) {
		return (int) Math.round(Math.min(sum(values), limit));
	}

	/** The sum of the last count values, at most limit seconds, rounded. */
	public static int sumRange(List<Double> values, int count, double limit) {
		int from = Math.max(0, values.size() - count);
		return sumWithin(values.subList(from, values.size()), limit);
	}
}
