package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import wen.wExplorer;

/**
 * WmlEditor class.
 * This class implements list editor for editing wml code.
 */
public final class WmlEditor extends Editor implements CommandListener {
    /**
     * WmlEditor constructor.
     * @param explorer is instance of wExplorer
     */ 
    public WmlEditor(wExplorer explorer) {
        super(explorer, false);
    }

	/**
     * Opens the form for the selected line type.
     * @param mode add or edit
     */ 
    public final void editLine(int mode) {
        TagEditorForm editor;

        // Cases match the type numbers setString stores in lineTypes.
        switch(getSelectedType()) {
        case 1:
            // Only the first card (blockedIndex) has no card before it to close.
            editor = new CardForm(explorer, getLine(), mode, mode == 1 && getSelectedIndex() == blockedIndex);
            break;
        case 2:
            // The first paragraph of a card does not close a previous one.
            editor = new ParagraphForm(explorer, getLine(), mode, mode == 1 && upBlocked.get(""+getSelectedIndex()) != null);
            break;
        case 3:
            editor = new TagForm(explorer, getLine(), mode);
            break;
        case 4:
            editor = new LinkEditor(explorer, getLine(), mode, false);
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
            editor = new SelectForm(explorer, getLine(), mode, false);
            break;
        // Back links (8), buttons (9), submits (12) and code (15) open as WML code; the first three
        // keep their kind through the form while their line starts with the c marker.
        default:
            editor = new SourceForm(explorer, getLine(), mode, 'w');
        }

        Display.getDisplay(explorer).setCurrent(editor);
    }

    /**
     * Sets source code text.
     * @param source is using wml text
     */ 
    public final void setString(String source) {
        // Rebuilds all state from scratch; lines, lineTypes and the visible list must stay
        // index-aligned.
        initList();

        HtmlParser parser = new HtmlParser();

        // line collects characters up to each '\n'. Text after the last newline is never processed
        // or added.
        String line = "";
        // dirty starts false, so the first paragraph is marked even when no card precedes it.
        dirty = false;

        // -1 means no card line has been seen yet.
        blockedIndex = -1;
        upBlocked = new Hashtable();
        downBlocked = new Hashtable();

        lines = new Vector();

        lineTypes = new Vector();

        // highliter
        for(int i=0;i<source.length();i++) {
            char k = source.charAt(i);

            switch(k) {
            case '\n':
            	// WML code lines (set by insertText or SourceForm) skip parsing; the label is the text
            	// after the 8-char marker, cut to 16 chars plus "...".
            	if(line.startsWith("<!--w-->")) {
					String condition = line.substring(8,line.length());
					String header = "";
					
					if(condition.length() < 16)
						header = condition;
					else
						header = condition.substring(0,16)+"...";
					
					list.append(header, wmlCodeIcon);
					lines.addElement(line);
					lineTypes.addElement(new Integer(15));
					line = "";
					
					break;
				}
				
                // Reset for each line, so all counts below refer to this line only.
                parser.reset();
                parser.parse(line);

                boolean code = true;
                String text;
                HtmlTag tag;

                // Exactly one img tag makes this an image line; with one complete anchor it is an
                // image link, but only if the line has no comments.
                if(parser.countTagsMatching("img", false) == 1) {
                    tag = parser.findTag("img", false);

                    if(tag != null) {
                        String alt = (String)tag.attributes.get("alt");

                        // An image without alt is labelled ".".
                        if(alt == null)
                            alt = ".";

                        // Exactly one complete anchor makes the image a link; any other anchor
                        // count makes it a plain image. An image link that has comments gets no
                        // label here and falls through to the code row below.
                        if((parser.countTagsMatching("a", false) == 1) && (parser.countTagsMatching("a", true) == 1)) {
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
                    // A link needs exactly one text node. A null text leaves the line as code.
                    text = parser.findTextFrom(0);

                    if(text != null) {
                        list.append(abbreviateLabel(parser, TextUtil.unescapeWml(text)), linkIcon);
                        lineTypes.addElement(new Integer(4));
                        code = false;
                    }
                }
                else
                if(parser.countTagsMatching("card", false) == 1) {
                    tag = parser.findTag("card", false);

                    // The label is the card's title, else its id.
                    if((text = (String)tag.attributes.get("title")) == null)
                        text = (String)tag.attributes.get("id");

                    // With neither title nor id, the label is a single space.
                    list.append(text != null ? TextUtil.unescapeWml(text) : " ", cardIcon);
                    code = false;

                    // blockedIndex keeps the first card's index; every card line goes into
                    // downBlocked, so countDownBlocked() counts the cards.
                    if(blockedIndex == -1)
                        blockedIndex = lines.size();

                    downBlocked.put(""+lines.size(), "");
                    // Each card resets dirty, so the next paragraph is marked as that card's
                    // first.
                    dirty = false;

                    // Type 1: Editor.deleteLine closes the paragraph left open by a deleted card.
                    lineTypes.addElement(new Integer(1));
                }
                else
                if(parser.countTagsMatching("p", false) == 1) {
                    tag = parser.findTag("p", false);

                    String align;
					String mode = "";
					
					// align holds the mode attribute here before it is reused for the alignment.
					if((align = (String)tag.attributes.get("mode")) != null) {
						if(align.equals("nowrap")) {
							mode = "; \u043d\u0435\u0440\u0430\u0437\u0440\u044b\u0432\u043d\u044b\u0435";
						}
						else
						if(align.equals("wrap")) {
							mode = "; \u0440\u0430\u0437\u0440\u044b\u0432\u043d\u044b\u0435";
						}
					}
					
                    // Any align other than center or right shows as left.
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

                    // Only the first paragraph after each card is marked in upBlocked; dirty gates
                    // this and is reset by each card.
                    if(!dirty) {
                        upBlocked.put(""+lines.size(), "");
                        dirty = true;
                    }
                }
                else
                if(parser.size() == 1 && parser.countTagsNamed("br") == 1) {
                    // The line must be nothing but a single br tag.
                    list.append(" ", brIcon);
                    code = false;
                    lineTypes.addElement(new Integer(7));
                }
                else
                if(parser.countTagsMatching("input", false) == 1) {
                    tag = parser.findTag("input", false);

                    text = (String)tag.attributes.get("name");
                    list.append(text != null ? text : " ", inputIcon);
                    code = false;
                    lineTypes.addElement(new Integer(10));
                }
                else
                if(parser.countTagsMatching("select", false) == 1 && parser.countTagsMatching("select", true) == 1) {
                    tag = parser.findTag("select", false);

                    text = (String)tag.attributes.get("name");
                    list.append(text != null ? text : " ", selectIcon);
                    code = false;
                    lineTypes.addElement(new Integer(11));
                }
                else
                if(parser.countTagsMatching("anchor", false) == 1 && (parser.countTagsNamed("prev") == 1 || parser.countTagsNamed("go") > 0)) {
                    // <anchor>text<prev/></anchor> goes back; <anchor>text<go href method="post">
                    // sends the form.
                    boolean back = parser.countTagsNamed("prev") == 1;
                    // When both prev and go are present, prev wins and the line is a back link.
                    text = parser.findTextFrom(0);

                    list.append(text != null ? abbreviateLabel(parser, TextUtil.unescapeWml(text)) : " ", back ? backIcon : submitIcon);
                    code = false;
                    lineTypes.addElement(new Integer(back ? 8 : 12));
                }
                else
                if(parser.countTagsMatching("do", false) == 1) {
                    tag = parser.findTag("do", false);

                    // <do type="accept" label="..."><go href="..."/></do>
                    if((text = (String)tag.attributes.get("label")) == null)
                        text = (String)tag.attributes.get("type");

                    list.append(text != null ? TextUtil.unescapeWml(text) : " ", buttonIcon);
                    code = false;
                    lineTypes.addElement(new Integer(9));
                }
                else {
                	int bcount;
                	int icount;
                	int ucount;
                	int scount;
                	int bgcount;

                    // Each of b, i, u, small and big must appear 0 or 2 times (open and close),
                    // and br is the only other tag allowed. Example: "<b>hi</b><br/>" gives b=2,
                    // br=1 and 3 tag elements, so it is a text line.
                    text = null;

                    // plain text, optionally wrapped in complete pairs of the formatting tags TagForm
                    // writes
                    if(parser.countTexts() == 1 && (text = parser.findTextFrom(0)) != null && ((bcount = parser.countTagsNamed("b")) == 0 || bcount == 2) && ((icount = parser.countTagsNamed("i")) == 0 || icount == 2) && ((ucount = parser.countTagsNamed("u")) == 0 || ucount == 2) && ((scount = parser.countTagsNamed("small")) == 0 || scount == 2) && ((bgcount = parser.countTagsNamed("big")) == 0 || bgcount == 2) && parser.countTagElements() == (bcount + icount + ucount + scount + bgcount + parser.countTagsNamed("br"))) {
                        list.append(abbreviateLabel(parser, TextUtil.unescapeWml(text)), textIcon);
                        code = false;
                        lineTypes.addElement(new Integer(3));
                    }
                }

                // Recognised lines were already given a type and label above, so only the line
                // text is added here.
                if (!code) {
                    lines.addElement(line);
                }
                else
                if(parser.countTagsNamed("?xml") == 0 && parser.countTagsNamed("!doctype") == 0 && parser.countTagsNamed("wml") == 0) {
                    // Lines containing ?xml, !doctype or wml never get here and are dropped from
                    // all three lists, since getString writes its own.
                    String header = "";
                    
                    // The test is < 16, so a line of exactly 16 characters also gets "...", giving
                    // 19.
                    if(line.length() < 16)
                        header = line;
                    else
                        header = line.substring(0,16)+"...";
					
					list.append(header, wmlCodeIcon);
			
                    lines.addElement(line);
                    lineTypes.addElement(new Integer(15));
                }

                // Reset after every newline, including lines that were dropped.
                line = "";
                break;
            default:
                line += k;
                break;
            }
        }

        //detect card & paragraph
        if(downBlocked.size() == 0) {
            // With no card line, a card titled with url is inserted at index 0 of all three lists.
            list.insert(0, url, cardIcon);
            blockedIndex = 0;

            downBlocked.put("0", "");
            lineTypes.insertElementAt(new Integer(1), 0);
            // The new card line at 0 matches the list row and type inserted above.
            lines.insertElementAt("<card id=\"c1\" title=\""+url+"\">", 0);
        }

        if(upBlocked.size() == 0) {
            // A missing first paragraph is added after the first card, to the list as well.
            list.insert(blockedIndex+1, "\u0446\u0435\u043d\u0442\u0440", centerAlignIcon);
            // blockedIndex is 0 here when the card was inserted above, so the paragraph lands at
            // 1.
            lineTypes.insertElementAt(new Integer(2), blockedIndex+1);
            lines.insertElementAt("<p align=\"center\">", blockedIndex+1);
            upBlocked.put(""+(blockedIndex+1), "");
        }

        // Restores the earlier selection, clamped to the last entry when the list has shrunk.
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
     * Adds wml code.
     * @param text is wml source code
     */
    public final void insertText(String text) {
    	String header = "";
    	
        if(text.length() < 16)
            header = text;
        else
            header = text.substring(0,16)+"...";
		
		// Inserts after the selection; the index is read again for each list, but the selection
		// does not move between the three inserts, so they stay aligned.
		list.insert(list.getSelectedIndex()+1, header, wmlCodeIcon);
		lines.insertElementAt("<!--w-->"+text, list.getSelectedIndex()+1);
        lineTypes.insertElementAt(new Integer(15), list.getSelectedIndex()+1);
	}

    /**
     * Returns all lines as text.
     * @return using lines
     */
    public final String getString() {
        // The header opens the deck, card lines close the card before them, and the tail closes
        // the last paragraph, card and deck (as PageTemplates.wmlPage writes them).
        String text = "<?xml version='1.0' encoding='utf-8'?>"+"<!DOCTYPE wml PUBLIC '-//WAPFORUM//DTD WML 1.1//EN' 'http://www.wapforum.org/DTD/wml_1.1.xml'>"+"<wml>"+"\n";

        for(int i=0;i<lines.size();i++) {
            // Each line ends with "\n" so setString splits it back. The header line holds ?xml and
            // is dropped on reload, and the tail has no newline, so it is never read back.
            text += lines.elementAt(i)+"\n";
        }

        return text+"</p></card></wml>";
    }

	/**
     * Loads specific icons; each WML row kind gets its own image, since Editor tells the
     * captions apart by icon.
     */
    public final void loadIcons() {
        // Base icons load first, then the ones below add the WML kinds.
        super.loadIcons();
		
		// Missing icon resources are ignored, leaving the icon as it was.
		try { cardIcon = Image.createImage("/card.png"); } catch(Exception e) {}
        try { backIcon = Image.createImage("/back.png"); } catch(Exception e) {}
        try { buttonIcon = Image.createImage("/button.png"); } catch(Exception e) {}
        try { submitIcon = Image.createImage("/submit.png"); } catch(Exception e) {}
        try { wmlCodeIcon = Image.createImage("/wcode.png"); } catch(Exception e) {}
    }
}
