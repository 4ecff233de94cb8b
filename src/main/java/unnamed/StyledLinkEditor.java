package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Link editor that adds a color field and, for mode 1, marquee options.
 */
public final class StyledLinkEditor extends LinkEditor {
   public TextField colorField;
   
   // Для бегущей строки (marquee).
   public ChoiceGroup scrollChoice;
   public ChoiceGroup directionChoice;
   
   
   public StyledLinkEditor(
   final wExplorer midlet,
   final String text,
   final int mode)
   {
      super(midlet, text, mode, true);
      // This reads parser, so it must come after the super call.
      colorField = createColorField(parser);
      
      HtmlTag tag;
      // Marquee choices stay null unless the mode is 1 and the source has a marquee tag. buildTag
      // receives them either way.
      if ((mode == 1) && (tag = parser.findTag("marquee", false)) != null) {
         scrollChoice = createScrollGroup(tag);
         directionChoice = createDirectionGroup(tag);
      }
   }
   
   
   /**
    * Both tags get the same choices and fields, so the closing tag matches the opening one.
    */
   public final String buildText() {
      // Order: opening tag, escaped label, then the closing tag (flag false), then the trailing
      // line break.
      String result = buildTag(
      fontChoice,
      sizeChoice,
      true,
      urlField.getString(),
      colorField.getString(),
      scrollChoice,
      directionChoice
      );
      result += TextUtil.escapeWml(labelField.getString());
      result += buildTag(
      fontChoice,
      sizeChoice,
      false,
      urlField.getString(),
      colorField.getString(),
      scrollChoice,
      directionChoice
      );
      // wrapChoice decides whether a line break follows the closing tag.
      result += lineBreakTag(wrapChoice);
      return result;
   }
   
}
