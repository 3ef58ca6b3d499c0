package game0;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import app.render.Resources;

/**
 * The game's text fonts: each one is a colour, a line height and a weight over the platform's
 * bitmap font (res/default.fnt, registered in the skin as "default-font" by Resources.load()).
 * Text is drawn through Graphics with the align codes the screens pass: 0 left, 1 right, 2 and 3
 * centred on x. Any other value is a MIDP anchor (HCENTER, RIGHT, ... from Graphics). y is always
 * the top of the line. Every text has a dark outline, so that it reads over the map, the light
 * panels and the yellow rows that mark a list's selection.
 */
public final class Fonts {
   public static final int LEFT = 0;
   public static final int RIGHT = 1;
   public static final int CENTER = 2;
   public static final int CENTER_OUTLINE = 3;

   private static final int SMALL = 12;
   private static final int NORMAL = 14;
   private static final int LARGE = 16;

   private static final int WHITE = 0xffffff;
   private static final int YELLOW = 0xffd200;
   private static final int ORANGE = 0xffa040;
   private static final int GREEN = 0x80ff80;
   private static final int BLUE_TEAM = 0x66ccff;
   private static final int RED_TEAM = 0xff6666;
   private static final int OUTLINE = 0x000000;

   private static final Fonts WHITE_NORMAL = new Fonts(WHITE, NORMAL, false);
   private static final Fonts WHITE_SMALL = new Fonts(WHITE, SMALL, false);
   private static final Fonts WHITE_BOLD = new Fonts(WHITE, NORMAL, true);
   private static final Fonts YELLOW_NORMAL = new Fonts(YELLOW, NORMAL, false);
   private static final Fonts YELLOW_TITLE = new Fonts(YELLOW, LARGE, true);
   private static final Fonts YELLOW_LARGE = new Fonts(YELLOW, LARGE, false);
   private static final Fonts ORANGE_NORMAL = new Fonts(ORANGE, NORMAL, false);
   private static final Fonts GREEN_NORMAL = new Fonts(GREEN, NORMAL, false);
   private static final Fonts BLUE_NAME = new Fonts(BLUE_TEAM, NORMAL, true);
   private static final Fonts RED_NAME = new Fonts(RED_TEAM, NORMAL, true);

   // Plain text: dialogs, lists, soft keys.
   public static Fonts font = WHITE_NORMAL;
   public static Fonts normal = WHITE_NORMAL;
   public static Fonts defaultFont = WHITE_NORMAL;
   public static Fonts instance = WHITE_NORMAL;
   public static Fonts normalFont = WHITE_NORMAL;
   public static Fonts regular = WHITE_NORMAL;
   public static Fonts standard = WHITE_NORMAL;
   public static Fonts text = WHITE_NORMAL;
   public static Fonts textFont = WHITE_NORMAL;
   public static Fonts body = WHITE_NORMAL;
   public static Fonts bodyFont = WHITE_NORMAL;
   public static Fonts main = WHITE_NORMAL;
   public static Fonts mainFont = WHITE_NORMAL;
   public static Fonts menuFont = WHITE_NORMAL;
   public static Fonts listFont = WHITE_NORMAL;
   public static Fonts measureFont = WHITE_NORMAL;
   public static Fonts metrics = WHITE_NORMAL;
   public static Fonts label = WHITE_NORMAL;
   public static Fonts labelFont = WHITE_NORMAL;
   public static Fonts itemFont = WHITE_NORMAL;
   public static Fonts messageFont = WHITE_NORMAL;
   public static Fonts fontCenter = WHITE_NORMAL;
   public static Fonts fontMedium = WHITE_NORMAL;
   // Small text: counters, versions, hp, details.
   public static Fonts small = WHITE_SMALL;
   public static Fonts smallFont = WHITE_SMALL;
   public static Fonts fontSmall = WHITE_SMALL;
   public static Fonts detail = WHITE_SMALL;
   public static Fonts versionFont = WHITE_SMALL;
   public static Fonts metricFont = WHITE_SMALL;
   public static Fonts countFont = WHITE_SMALL;
   public static Fonts fontHp = WHITE_SMALL;
   // Titles and headers.
   public static Fonts title = YELLOW_TITLE;
   public static Fonts titleFont = YELLOW_TITLE;
   public static Fonts header = YELLOW_NORMAL;
   public static Fonts headerFont = YELLOW_NORMAL;
   public static Fonts fontLarge = YELLOW_LARGE;
   public static Fonts timerFont = YELLOW_LARGE;
   public static Fonts statusFont = YELLOW_LARGE;
   public static Fonts bold = WHITE_BOLD;
   public static Fonts boldFont = WHITE_BOLD;
   // Information lines and names in lists.
   public static Fonts infoFont = ORANGE_NORMAL;
   public static Fonts nameFont = YELLOW_NORMAL;
   // Floating texts in battle: experience and bonuses, other labels.
   public static Fonts fontName = YELLOW_NORMAL;
   public static Fonts fontFloat = GREEN_NORMAL;
   // The two sides' names: blue for the left/first team, red for the right/second.
   public static Fonts fontLeft = BLUE_NAME;
   public static Fonts leftFont = BLUE_NAME;
   public static Fonts rightFont = RED_NAME;
   public static Fonts fontRight = RED_NAME;
   public static Fonts leftNameFont = BLUE_NAME;
   public static Fonts rightNameFont = RED_NAME;
   public static Fonts fontPrimary = BLUE_NAME;
   public static Fonts fontAlt = RED_NAME;

   private final int color;
   private final int lineHeight;
   private final boolean heavy;
   private BitmapFont bitmap;

   private Fonts(int color, int lineHeight, boolean heavy) {
      this.color = color;
      this.lineHeight = lineHeight;
      this.heavy = heavy;
   }

   /**
    * Built on first use, after Resources.load(): a font of its own over the shared glyph pages,
    * scaled so that one line is lineHeight pixels.
    */
   private synchronized BitmapFont bitmap() {
      if (this.bitmap == null) {
         BitmapFont base = Resources.getInstance().getSkin().getFont("default-font");
         BitmapFont.BitmapFontData data = new BitmapFont.BitmapFontData(base.getData().fontFile, false);
         float scale = (float) this.lineHeight / data.lineHeight;
         data.setScale(scale);
         this.bitmap = new BitmapFont(data, base.getRegions(), true);
      }
      return this.bitmap;
   }

   /** Height of one line of text. */
   public final int getHeight() {
      return this.lineHeight;
   }

   /** Width of the text in pixels as drawn by drawString. */
   public final int stringWidth(String s) {
      if (s == null || s.length() == 0) {
         return 0;
      }
      // The glyphs' advances, as GlyphLayout sums them for one line. GlyphLayout itself shares
      // static pools with the render thread's drawing, and the game thread measures too.
      GlyphLayout.GlyphRun run = new GlyphLayout.GlyphRun();
      bitmap().getData().getGlyphs(run, s, 0, s.length(), null);
      float width = 0;
      for (int i = 0; i < run.xAdvances.size; i++) {
         width += run.xAdvances.get(i);
      }
      return (int) Math.ceil(width) + (this.heavy ? 1 : 0);
   }

   /**
    * Draws s with its top at y; align is one of the codes in the class comment. Graphics' colour
    * is put back afterwards, and its font too when it had one.
    */
   public final void drawString(Graphics g, String s, int x, int y, int align) {
      if (s == null || s.length() == 0) {
         return;
      }
      int left = x;
      if (align == CENTER || align == CENTER_OUTLINE) {
         left = x - (stringWidth(s) >> 1);
      } else if (align == RIGHT) {
         left = x - stringWidth(s);
      } else if (align != LEFT) {
         if ((align & Graphics.HCENTER) != 0) {
            left = x - (stringWidth(s) >> 1);
         } else if ((align & Graphics.RIGHT) != 0) {
            left = x - stringWidth(s);
         }
         if ((align & Graphics.BOTTOM) != 0) {
            y -= this.lineHeight;
         } else if ((align & Graphics.VCENTER) != 0) {
            y -= this.lineHeight >> 1;
         }
      }
      int oldColor = g.getColor();
      BitmapFont oldFont = g.getFont();
      g.setFont(bitmap());
      int anchor = Graphics.TOP | Graphics.LEFT;
      g.setColor(OUTLINE);
      g.drawString(s, left - 1, y, anchor);
      g.drawString(s, left + 1, y, anchor);
      g.drawString(s, left, y - 1, anchor);
      g.drawString(s, left, y + 1, anchor);
      g.setColor(this.color);
      g.drawString(s, left, y, anchor);
      if (this.heavy) {
         g.drawString(s, left + 1, y, anchor);
      }
      // A null font would make Graphics build a new default font on its next drawString.
      if (oldFont != null) {
         g.setFont(oldFont);
      }
      g.setColor(oldColor);
   }

   /**
    * Breaks s into lines no wider than maxWidth, at spaces where it can and inside a word only
    * when the word alone is too wide; a '\n' always starts a new line.
    */
   public final String[] splitLines(String s, int maxWidth) {
      Vector lines = new Vector();
      if (s == null) {
         s = "";
      }
      int start = 0;
      while (true) {
         int nl = s.indexOf('\n', start);
         String paragraph = nl < 0 ? s.substring(start) : s.substring(start, nl);
         splitParagraph(paragraph, maxWidth, lines);
         if (nl < 0) {
            break;
         }
         start = nl + 1;
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   private void splitParagraph(String p, int maxWidth, Vector lines) {
      String line = "";
      int i = 0;
      while (i < p.length()) {
         int sp = p.indexOf(' ', i);
         String word = sp < 0 ? p.substring(i) : p.substring(i, sp);
         i = sp < 0 ? p.length() : sp + 1;
         String candidate = line.length() == 0 ? word : line + " " + word;
         if (stringWidth(candidate) <= maxWidth) {
            line = candidate;
            continue;
         }
         if (line.length() > 0) {
            lines.addElement(line);
         }
         // A word wider than the line is cut letter by letter.
         while (word.length() > 1 && stringWidth(word) > maxWidth) {
            int cut = word.length() - 1;
            while (cut > 1 && stringWidth(word.substring(0, cut)) > maxWidth) {
               --cut;
            }
            lines.addElement(word.substring(0, cut));
            word = word.substring(cut);
         }
         line = word;
      }
      lines.addElement(line);
   }

   /** Replaces every occurrence of from in s by to. */
   public static String replace(String s, String from, String to) {
      if (s == null || from == null || from.length() == 0) {
         return s;
      }
      StringBuffer sb = new StringBuffer();
      int start = 0;
      int at;
      while ((at = s.indexOf(from, start)) >= 0) {
         sb.append(s.substring(start, at)).append(to);
         start = at + from.length();
      }
      sb.append(s.substring(start));
      return sb.toString();
   }
}
