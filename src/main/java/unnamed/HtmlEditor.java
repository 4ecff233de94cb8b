/*
 * Edits an HTML document as a list of one-line entries. setString splits the source on newlines
 * and classifies each line with HtmlParser into a numeric type, an icon and a short label. It
 * keeps three structures in step by index: the visible list, lines (the raw text) and lineTypes.
 * editLine opens the form that matches the selected line's type, and insertText adds a raw-code
 * line after the selection. getString joins the lines between a fixed doctype/head prefix and a
 * closing suffix. upBlocked and downBlocked hold, as index strings, the first paragraph after each
 * title and every title line.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import wen.wExplorer;

/**
 * HtmlEditor class.
 * This class implements list editor for editing html code.
 */
public final class HtmlEditor extends Editor implements CommandListener {
    /**
     * HtmlEditor constructor.
     * @param explorer is instance of wExplorer
     */ 
    public HtmlEditor(wExplorer explorer) {
        super(explorer, true);
    }

	/**
     * Opens the form for the selected line type.
     * @param mode add or edit
     */ 
    public final void editLine(int mode) {
        TagEditorForm editor;

        // The cases use the type codes that setString records: 2 paragraph, 3 styled text, 4 link,
        // 5 image, 6 image link, 10 input, 11 select, 13 title and 14 rule. The br (7) and
        // raw-code (15) types, and any other value, open HtmlSourceForm.
        switch(getSelectedType()) {
        case 2:
            // The last argument is true only when mode is 1 and the selected index is a key in
            // upBlocked, that is, when the line is the first paragraph after a title.
            editor = new BackgroundColorForm(explorer, getLine(), mode, mode == 1 && upBlocked.get(""+getSelectedIndex()) != null);
            break;
        case 3:
            editor = new StyledTextForm(explorer, getLine(), mode);
            break;
        case 4:
            editor = new StyledLinkEditor(explorer, getLine(), mode);
            break;
        case 5:
            editor = new ImageEditor(explorer, getLine(), mode);
            break;
        case 6:
            editor = new ImageLinkEditor(explorer, getLine(), mode);
            break;
        case 10:
            editor = new InputForm(explorer, getLine(), mode);
            break;
        case 11:
            editor = new SelectForm(explorer, getLine(), mode, true);
            break;
        case 13:
            editor = new TitleEditor(explorer, getLine(), mode);
            break;
        case 14:
            editor = new HrEditor(explorer, getLine(), mode);
            break;
        default:
            editor = new HtmlSourceForm(explorer, getLine(), mode);
        }

        Display.getDisplay(explorer).setCurrent(editor);
    }

    /**
     * Sets source code text.
     * @param source is using html text
     */ 
    public final void setString(String source) {
        // Everything is rebuilt from scratch, so a second call discards all earlier lines, types
        // and blocked markers.
        initList();

        HtmlParser parser = new HtmlParser();

        String line = "";
        // dirty is used here to mean "a paragraph has been seen since the last title". While it is
        // false, the next paragraph line is recorded in upBlocked.
        dirty = false;

        blockedIndex = -1;
        upBlocked = new Hashtable();
        downBlocked = new Hashtable();

        lines = new Vector();

        lineTypes = new Vector();

        // highliter
        for(int i=0;i<source.length();i++) {
            // A line is handled only when its '\n' arrives, so text after the last newline is
            // never turned into a line. getString's suffix has no trailing newline, so it is not
            // read back on reload.
            char k = source.charAt(i);

            switch(k) {
            case '\n':
            	// Hint lines (set by insertText) are kept as raw code and skip parsing; the label is
            	// the text after the 8-char marker, cut to 16 chars plus "...".
            	if(line.startsWith("<!--h-->")) {
					String condition = line.substring(8,line.length());
					String header = "";
					
					if(condition.length() < 16)
						header = condition;
					else
						header = condition.substring(0,16)+"...";
					
					list.append(header, htmlCodeIcon);
					// The line keeps its marker, so getString writes it back out and the next
					// setString again shows it as a hint.
					lines.addElement(line);
					lineTypes.addElement(new Integer(15));
					line = "";
					
					break;
				}
				
                parser.reset();
                parser.parse(line);

                boolean code = true;

                // The branches are tried in order and the first match decides the type. A line
                // with a single img is handled only by this branch, even if it also holds text or
                // a link.
                if(parser.countTagsMatching("img", false) == 1) {
                    HtmlTag tag = parser.findTag("img", false);

                    if(tag != null) {
                        String alt = (String)tag.attributes.get("alt");

                        // An img with no alt attribute is labelled ".".
                        if(alt == null)
                            alt = ".";

                        boolean haveAnchor = (parser.countTagsMatching("a", false) == 1) && (parser.countTagsMatching("a", true) == 1);

                        if(haveAnchor) {
                            // An image link that contains a comment gets no type here and falls
                            // through to the raw-code branch below.
                            if(parser.countComments() == 0) {
                                list.append(abbreviateLabel(parser, TextUtil.unescapeWml(alt)), imageLinkIcon);

                                code = false;

                                lineTypes.addElement(new Integer(6));
                            }
                        }
                        else {
                            list.append(abbreviateLabel(parser, TextUtil.unescapeWml(alt)), imageIcon);
                            lineTypes.addElement(new Integer(5));

                            code = false;
                        }
                    }
                }
                else
                if(parser.countTagsMatching("a", false) == 1 && parser.countTagsMatching("a", true) == 1 && parser.countTexts() == 1) {
                    // This branch requires exactly one text node, and findTextFrom(0) supplies it
                    // as the label.
                    String text = parser.findTextFrom(0);

                    if(text != null) {
                        list.append(abbreviateLabel(parser, TextUtil.unescapeWml(text)), linkIcon);

                        lineTypes.addElement(new Integer(4));

                        code = false;
                    }
                }
                else
                if(parser.countTagsMatching("p", false) == 1) {
                    HtmlTag tag = parser.findTag("p", false);

                    if(tag != null) {
                        String align;
						String mode = "";
						
						// A mode of wrap or nowrap only adds a suffix to the label; any other mode
						// value adds nothing.
						if((align = (String)tag.attributes.get("mode")) != null) {
							if(align.equals("nowrap")) {
								mode = "; \u043d\u0435\u0440\u0430\u0437\u0440\u044b\u0432\u043d\u044b\u0435";
							}
							else
							if(align.equals("wrap")) {
								mode = "; \u0440\u0430\u0437\u0440\u044b\u0432\u043d\u044b\u0435";
							}
						}
						
                        // Any align value other than center or right, including an unknown one,
                        // shows the left label and icon. A missing align shows the as-is label.
                        if((align = (String)tag.attributes.get("align")) != null) {
                            if(align.equals("center")) {
                                list.append("\u0446\u0435\u043d\u0442\u0440"+mode, centerAlignIcon);
                            }
                            else
                            if(align.equals("right")) {
                                list.append("\u0432\u043f\u0440\u0430\u0432\u043e"+mode, rightAlignIcon);
                            }
                            else {
                                list.append("\u0432\u043b\u0435\u0432\u043e"+mode, leftAlignIcon);
                            }
                        }
                        else {
                            list.append("\u043a\u0430\u043a \u0435\u0441\u0442\u044c"+mode, asIsAlignIcon);
                        }

                        lineTypes.addElement(new Integer(2));
                        code = false;

                        // Only the first paragraph after a title, or after the start, is recorded.
                        // For title, p, p, only the first p's index is marked.
                        if(!dirty) {
                            upBlocked.put(""+lines.size(), "");
                            dirty = true;
                        }
                    }
                }
                else
                if(parser.countTagsMatching("title", false) == 1 && parser.countTagsMatching("title", true) == 1) {
                    String text = parser.findTextFrom(0);

                    if(text != null) {
                        list.append(TextUtil.unescapeWml(text), titleIcon);
                        code = false;

                        // blockedIndex keeps the index of the first title only. Later titles are
                        // recorded only in downBlocked.
                        if(blockedIndex == -1)
                            blockedIndex = lines.size();

                        downBlocked.put(""+lines.size(), "");
                        // Clearing dirty lets the next paragraph after this title be marked in
                        // upBlocked.
                        dirty = false;

                        lineTypes.addElement(new Integer(13));
                    }
                }
                else
                if(parser.size() == 1 && parser.countTagsNamed("br") == 1) {
                    list.append(" ", brIcon);
                    code = false;

                    lineTypes.addElement(new Integer(7));
                }
                else
                if(parser.size() == 1 && parser.countTagsNamed("hr") == 1) {
                    list.append("\u0440\u0430\u0437\u0434\u0435\u043b\u0438\u0442\u0435\u043b\u044c", hrIcon);
                    code = false;

                    lineTypes.addElement(new Integer(14));
                }
                else
                if(parser.countTagsMatching("input", false) == 1) {
                    HtmlTag tag = parser.findTag("input", false);

                    if(tag != null) {
                        String name = (String)tag.attributes.get("name");
                        list.append(name != null ? name : " ", inputIcon);

                        code = false;
                        lineTypes.addElement(new Integer(10));
                    }
                }
                else
                if(parser.countTagsMatching("select", false) == 1 && parser.countTagsMatching("select", true) == 1) {
                    // Unlike input, select must count 1 with both flag values of
                    // countTagsMatching.
                    HtmlTag tag = parser.findTag("select", false);

                    if(tag != null) {
                        String name = (String)tag.attributes.get("name");
                        list.append(name != null ? name : " ", selectIcon);

                        code = false;
                        lineTypes.addElement(new Integer(11));
                    }
                }
                else {
                	int bcount;
                	int icount;
                	int ucount;
                	int s_count;
                	int scount;
                	int bgcount;
                	int b_count;
                	int mcount;
                	int fcount;
                                    
                    // The test below accepts one text node in which each of b, i, u, s, small,
                    // big, blink, marquee and font appears 0 or 2 times. The tag-element count
                    // must also equal those counts plus the br count, so any other tag, such as
                    // span, makes the line raw code.
                    String text = null;

                    // plain text, optionally wrapped in complete pairs of simple formatting tags
                    if(parser.countTexts() == 1 && (text = parser.findTextFrom(0)) != null && ((bcount = parser.countTagsNamed("b")) == 0 || bcount == 2) && ((icount = parser.countTagsNamed("i")) == 0 || icount == 2) && ((ucount = parser.countTagsNamed("u")) == 0 || ucount == 2) && ((s_count = parser.countTagsNamed("s")) == 0 || s_count == 2) && ((scount = parser.countTagsNamed("small")) == 0 || scount == 2) && ((bgcount = parser.countTagsNamed("big")) == 0 || bgcount == 2) && ((b_count = parser.countTagsNamed("blink")) == 0 || b_count == 2) && ((mcount = parser.countTagsNamed("marquee")) == 0 || mcount == 2) && ((fcount = parser.countTagsNamed("font")) == 0 || fcount == 2) && parser.countTagElements() == (bcount + icount + ucount + s_count + scount + bgcount + b_count + mcount + fcount + parser.countTagsNamed("br"))) {
                        list.append(abbreviateLabel(parser, TextUtil.unescapeWml(text)), textIcon);
                        code = false;

                        lineTypes.addElement(new Integer(3));
                    }
                }

                if (!code) {
                    lines.addElement(line);
                }
                else
                if(parser.countTagsNamed("!doctype") == 0 && parser.countTagsNamed("html") == 0 && parser.countTagsNamed("body") == 0) {
                    String header = "";
                    
                    // A 20-character line, for example, is shown as its first 16 characters plus
                    // "...".
                    if(line.length() < 16)
                        header = line;
                    else
                        header = line.substring(0,16)+"...";
					
					list.append(header, htmlCodeIcon);
			
                    lines.addElement(line);
                    lineTypes.addElement(new Integer(15));
                }

                // The buffer resets after every newline, whether or not the line was kept.
                line = "";
                break;
            default:
                line += k;
                break;
            }
        }

        //detect header & paragraph
        if(downBlocked.size() == 0) {
            // With no title line found, a title made from url is inserted at index 0 in list,
            // lineTypes and lines. Its raw text also closes the head and opens the body that
            // getString's prefix leaves open.
            list.insert(0, url, titleIcon);
            blockedIndex = 0;

            downBlocked.put("0", "");
            lineTypes.insertElementAt(new Integer(13), 0);
            lines.insertElementAt("<title>"+url+"</title></head><body>", 0);
        }

        if(upBlocked.size() == 0) {
            // A missing first paragraph is added at index 1, to the list as well.
            list.insert(1, "\u0446\u0435\u043d\u0442\u0440", centerAlignIcon);
            lineTypes.insertElementAt(new Integer(2), 1);
            lines.insertElementAt("<p align=\"center\">", 1);
            upBlocked.put("1", "");
        }

        // A stored selection is restored and clamped to the last entry; for example, pendingIndex
        // 12 with 8 entries selects index 7. A negative pendingIndex leaves the selection alone.
        if(pendingIndex >= 0) {
            if(pendingIndex < list.size()) {
                list.setSelectedIndex(pendingIndex, true);
            }
            else {
                list.setSelectedIndex(list.size() - 1, true);
            }
        }
    }

    /**
     * Adds html code.
     * @param text is html source code
     */
    public final void insertText(String text) {
    	// The text goes in after the selection in all three structures. With nothing selected,
    	// getSelectedIndex returns -1 and the entry goes to index 0.
    	String header = "";
    	
        if(text.length() < 16)
            header = text;
        else
            header = text.substring(0,16)+"...";
		
		list.insert(list.getSelectedIndex()+1, header, htmlCodeIcon);
		// The marker added here is what makes setString keep the line as a hint instead of parsing
		// it.
		lines.insertElementAt("<!--h-->"+text, list.getSelectedIndex()+1);
        lineTypes.insertElementAt(new Integer(15), list.getSelectedIndex()+1);
	}

    /**
     * Returns all lines as text.
     * @return using lines
     */
    public final String getString() {
        // The prefix line ends in a newline and holds doctype and html tags, so setString drops it
        // again on reload.
        String text = "<!DOCTYPE HTML PUBLIC \""+"-//W3C//DTD HTML 4.01 Transitional//EN"+"\">"+"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"+"\n";

        for(int i=0;i<lines.size();i++) {
            text += lines.elementAt(i)+"\n";
        }

        // The closing p matches the paragraph that setString makes sure is present.
        return text+"</p></body></html>";
    }

	/**
     * Loads specific icons.
     */
    public final void loadIcons() {
        // Each extra icon is loaded on its own, so one missing resource leaves only that icon
        // unset.
        super.loadIcons();
		
		try { titleIcon = Image.createImage("/title.png"); } catch(Exception e) {}
        try { hrIcon = Image.createImage("/hr.png"); } catch(Exception e) {}
        try { htmlCodeIcon = Image.createImage("/hcode.png"); } catch(Exception e) {}
    }
}
