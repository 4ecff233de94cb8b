package unnamed;

/**
 * A comment node of HtmlParser: its index among the parsed nodes and its text.
 */
public final class CommentNode {
	/**
	 * Position of the comment in the parser's node sequence.
	 */
	public int index;
	public String text;

	public CommentNode(int index, String text) {
		this.index = index;
		this.text = text;
	}
}
