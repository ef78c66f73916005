/*
 * Turns integers into strings of full-width digits, with a zero-padded form.
 */
package jp.co.sellenix.androidlib.util;

public final class FullWidthDigits {
    private static final char[] marks = {'０','１','２','３','４','５','６','７','８','９'};

    public static String toFullWidth(int number) {
        String result = "";
        // Digits are taken from the lowest up and each one is prepended, so 305 gives 5, then 0,
        // then 3; the do-while makes 0 give one digit.
        do {
            final int digit = number % 10;
            result = new StringBuilder().append(marks[digit]).append(result).toString();
            number /= 10;
        } while (number > 0);

        return result;
    }

    public static String toFullWidthPadded(int number, int padLength) {
        String result = toFullWidth(number);
        // Full-width zeros are prepended until padLength is reached, so 7 with padLength 3 gives
        // three characters; longer results are not cut.
        for (int addZeroCount = padLength - result.length(); addZeroCount > 0; --addZeroCount)
            result = "０" + result;
        return result;
    }
}
