/*
 * Joins the trimmed parts of a delimited string with ", " until the next part would exceed a pixel
 * width measured with the given font.
 */
package unnamed;

public class ListTruncator {

	public static String truncateList(String s, char c, int width,
			MeasuredFont font) {
		String[] splitted = TextUtils.split(s, c);

		int stringWidth = 0;
		StringBuffer sb = new StringBuffer();
		String SEPARATOR = ", ";
		int separatorLength = font.stringWidth(SEPARATOR);

		for (int i = 0; splitted != null && i < splitted.length; i++) {
			String string = splitted[i].trim();

			int sWidth = font.stringWidth(string);
			// The first part adds no separator width; once a part does not fit, the loop stops, so
			// later shorter parts are never tried.
			if (sWidth + stringWidth + (i == 0 ? 0 : separatorLength) > width) {
				break;
			} else {
				stringWidth += sWidth;
			}
			if (sb.length() > 0)
				sb.append(SEPARATOR);
			sb.append(string);
		}

		return sb.toString();
	}

}
