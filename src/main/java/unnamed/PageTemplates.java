/*
 * Builds two fixed skeleton pages, a WML 1.1 deck with one card and an HTML 4.01 document, each
 * declaring UTF-8, inserting title as given and holding only an empty centred paragraph.
 */
package unnamed;

public final class PageTemplates {
	public static final String wmlPage(String title) {
		String result = "<?xml version='1.0' encoding='utf-8'?>"
		+ "<!DOCTYPE wml PUBLIC '-//WAPFORUM//DTD WML 1.1//EN' 'http://www.wapforum.org/DTD/wml_1.1.xml'>"
		+ "<wml>\n";

		result +=
			"<card id=\"c1\" title=\""
		+ title
		+ "\">\n"
		+ "<p align=\"center\">\n"
		+"</p>"
		+ "</card></wml>";
		return result;
	}

	public static final String htmlPage(String title) {
		String result = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">"
		+ "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n"
		+ "<title>" + title + "</title>";
		result += "</head><body>\n"
						+ "<p align=\"center\">\n"
		+ "</p></body></html>";

		return result;
	}
}
