/*
 * Static drawing and text helpers for the game's screens. A nine-slice routine stretches a
 * bordered box image to any size, and the box, message and dialog helpers build on it, loading
 * their images lazily through ImageLoader and caching them in static fields. Numbers are drawn
 * from a ten-glyph strip through the clip, and text is split, wrapped and drawn in clipped rows.
 * Each helper changes the Graphics clip and leaves it set either to the full screen or to the area
 * it drew, so later drawing must set its own clip.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

    /**
     * Loaded on first use by drawMessageWithButtons or drawDialogFrame and shared by both.
     */
    public static Image storeYesImage;
    public static Image storeNoImage;
    public static Image boxImage;
    public static Image scoreBackground;
    /**
     * Cached /box2.png, used only by drawMessageBox.
     */
    private static Image altBoxImage;
    public static Image spareImage;
    private static Image yesImage;
    private static Image noImage;

    /**
     * Splits text at every occurrence of target, then joins the pieces with replacement. For
     * example, "a,b,,c" with "," and ";" gives the parts a, b, "", c and the result "a;b;;c".
     * target must not be empty: indexOf of an empty string is 0, so rest would never shrink.
     */
    public static String replaceString(final String text, final String target, final String replacement) {
        String rest;
        final Vector<String> parts = new Vector<String>();
        for (rest = text; rest.indexOf(target) != -1; rest = rest.substring(rest.indexOf(target) + target.length())) {
            parts.addElement(rest.substring(0, rest.indexOf(target)));
        }
        // The text after the last match, or the whole text if nothing matched, is always the final
        // part.
        parts.addElement(rest);
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.size(); ++i) {
            sb.append(parts.elementAt(i));
            if (i != parts.size() - 1) {
                sb.append(replacement);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the stream to its end in 128-byte chunks and decodes the bytes, using the platform
     * default charset when encoding is null. A null stream or any exception leaves the result "",
     * because text is assigned only after the read completes.
     */
    public static String readText(final InputStream inputStream, final String encoding) {
        String text = "";
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        final byte[] buffer = new byte[128];
        try {
            if (inputStream != null) {
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    dataOutputStream.write(buffer, 0, read);
                }
                if (encoding == null) {
                    text = new String(byteArrayOutputStream.toByteArray());
                }
                else {
                    text = new String(byteArrayOutputStream.toByteArray(), encoding);
                }
                inputStream.close();
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("read_text Error:").append(ex.toString()).toString());
        }
        return text;
    }

    /**
     * Draws the window of lines that starts at firstLine and holds height / font height rows. For
     * example, a 100 px height with a 16 px font shows 6 lines, and indexes past the end of the
     * Vector are skipped. The clip is left set to the given area.
     */
    public static void drawTextLines(final Graphics graphics, final Vector lines, final Font font, final int x, final int y, final int width, final int height, final int firstLine) {
        graphics.setClip(x, y, width, height);
        for (int i = firstLine; i < firstLine + height / font.getHeight(); ++i) {
            if (i < lines.size()) {
                graphics.drawString((String) lines.elementAt(i), x, y + font.getHeight() * (i - firstLine), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * reserved is not read; the align of -1 draws the digits left-aligned from x. Only
     * non-negative values work, because drawDigits parses each character as a digit.
     */
    public static void drawNumber(final Graphics graphics, final Image image, final int value, final int x, final int y, final int reserved) {
        drawDigits(graphics, image, new StringBuffer().append(value).toString(), x, y, -1);
    }

    /**
     * Draws nothing until both images have loaded. The buttons sit in the bottom-left and
     * bottom-right corners, inset by margin.
     */
    public static void drawYesNoButtons(final Graphics graphics, final int width, final int height, final int margin) {
        if (yesImage == null) {
            yesImage = ImageLoader.loadImage("/yes.png");
        }
        if (noImage == null) {
            noImage = ImageLoader.loadImage("/no.png");
        }
        if (noImage != null && yesImage != null) {
            graphics.drawImage(yesImage, margin, height - margin, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(noImage, width - margin, height - margin, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * The box is at least screen width - 20 wide and grows to fit the widest line. Its top is
     * fixed at y 45. Text starts 10 px in from each box edge, because the height adds 20 to the
     * lines' total height and textY comes to 45 + 10.
     */
    public static void drawMessageBox(final Graphics graphics, final String[] lines) {
        if (lines == null) {
            return;
        }
        int boxWidth = Screen.screenWidth - 20;
        for (int i = 0; i < lines.length; ++i) {
            if (boxWidth < graphics.getFont().stringWidth(lines[i])) {
                boxWidth = graphics.getFont().stringWidth(lines[i]);
            }
        }
        final int boxHeight = lines.length * graphics.getFont().getHeight() + 20;
        // On a 240 px screen whose widest line is 180 px, the width stays 220 and the box starts
        // at x 10.
        final int boxX = (Screen.screenWidth - boxWidth) / 2;
        int textY = 45 + (boxHeight - lines.length * graphics.getFont().getHeight()) / 2;
        if (altBoxImage == null) {
            altBoxImage = ImageLoader.loadImage("/box2.png");
        }
        drawNineSlice(graphics, altBoxImage, boxX, 45, 11, 11, 70, 51, boxWidth, boxHeight);
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(16777215);
        for (int j = 0; j < lines.length; ++j) {
            graphics.drawString(lines[j], boxX + 10, textY + j * graphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawMessage(final Graphics graphics, final String message, final boolean withButtons) {
        drawMessageWithButtons(graphics, new String[] { message }, withButtons);
    }

    /**
     * Centers a box sized to the widest line plus 20, with one extra font row at the bottom for
     * the buttons. For 2 lines in a 16 px font on a 320 px-high screen, boxHeight is 68, boxY is
     * 126 and textY is 126 + (68 - 20 - 32) / 2 = 134. The button images are loaded even when
     * withButtons is false.
     */
    public static void drawMessageWithButtons(final Graphics graphics, final String[] lines, final boolean withButtons) {
        int textWidth = 0;
        for (int i = 0; i < lines.length; ++i) {
            if (textWidth < graphics.getFont().stringWidth(lines[i])) {
                textWidth = graphics.getFont().stringWidth(lines[i]);
            }
        }
        final int boxWidth = textWidth + 20;
        final int boxHeight = (lines.length + 1) * graphics.getFont().getHeight() + 20;
        final int boxX = (Screen.screenWidth - boxWidth) / 2;
        final int boxY = (Screen.screenHeight - boxHeight) / 2;
        int textY = boxY + (boxHeight - 20 - lines.length * graphics.getFont().getHeight()) / 2;
        if (boxImage == null) {
            boxImage = ImageLoader.loadImage("/box.png");
        }
        if (storeYesImage == null) {
            storeYesImage = ImageLoader.loadImage("/store/yes.png");
        }
        if (storeNoImage == null) {
            storeNoImage = ImageLoader.loadImage("/store/no.png");
        }
        drawNineSlice(graphics, boxImage, boxX, boxY, 11, 11, 70, 51, boxWidth, boxHeight);
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(16777215);
        for (int j = 0; j < lines.length; ++j) {
            graphics.drawString(lines[j], boxX + 10, textY + j * graphics.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (withButtons) {
            // The buttons are anchored by their bottom corners, 4 px inside the box's bottom
            // corners.
            graphics.drawImage(storeYesImage, boxX + 4, boxY + boxHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(storeNoImage, boxX + boxWidth - 4, boxY + boxHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public static void drawBox(final Graphics graphics, final int x, final int y, final int width, final int height) {
        if (boxImage == null) {
            boxImage = ImageLoader.loadImage("/box.png");
        }
        drawNineSlice(graphics, boxImage, x, y, 11, 11, 70, 51, width, height);
    }

    /**
     * The clip is left on the frame, so the buttons, inset 3 px from the bottom corners, and
     * anything drawn afterwards are cut to the box.
     */
    public static void drawDialogFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final boolean active) {
        drawBox(graphics, x, y, width, height);
        graphics.setClip(x, y, width, height);
        if (storeYesImage == null) {
            storeYesImage = ImageLoader.loadImage("/store/yes.png");
        }
        if (storeNoImage == null) {
            storeNoImage = ImageLoader.loadImage("/store/no.png");
        }
        graphics.drawImage(storeYesImage, x + 3, y + height - 3, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(storeNoImage, x + width - 3, y + height - 3, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * The image is a strip of ten equal glyphs, 0 to 9 from left to right. Each character is drawn
     * by clipping to one cell and shifting the strip left by digit × cell width. With a 100 px
     * strip, digit 7 is drawn at drawX - 70, so strip pixels 70 to 79 show. Any character other
     * than 0 to 9 makes parseInt throw.
     */
    public static void drawDigits(final Graphics graphics, final Image image, final String digits, final int x, final int y, final int align) {
        final int digitWidth = image.getWidth() / 10;
        final char[] charArray = digits.toCharArray();
        int startX;
        // align 0 centers and 1 right-aligns; any other value starts at x. For "123" with 10 px
        // glyphs and x 50, centering starts at 35.
        if (align == 0) {
            startX = x - digitWidth * charArray.length / 2;
        }
        else if (align == 1) {
            startX = x - digitWidth * charArray.length;
        }
        else {
            startX = x;
        }
        for (int i = 0; i < charArray.length; ++i) {
            final int digit = Integer.parseInt(new StringBuffer().append(charArray[i]).toString());
            final int drawX = startX + i * digitWidth;
            graphics.setClip(drawX, y, digitWidth, image.getHeight());
            graphics.drawImage(image, drawX - digitWidth * digit, y, 0);
        }
    }

    /**
     * Splits text into lines no wider than maxWidth. A newline ends a line, and each other line is
     * the longest prefix that fits, moved back to the last break character when breakChars is not
     * empty. The previous line's length is the starting guess, so each search only steps a few
     * characters from it.
     */
    public static Vector wrapText(final String text, final Font font, final int maxWidth, final String breakChars) {
        final Vector<String> vector = new Vector<String>();
        String rest = text;
        int lastLength = 1;
        try {
            while (!rest.equals("")) {
                int end;
                // A newline at index k > 0 ends the line there unless the text up to the character
                // before it is at least maxWidth wide; then the line is wrapped by width instead.
                // A newline at index 0 leaves end at 0, which yields an empty line.
                if ((end = rest.indexOf("\n")) > 0 && font.stringWidth(rest.substring(0, end - 1)) >= maxWidth) {
                    end = -1;
                }
                if (end == -1) {
                    // A remainder shorter than the last line is taken whole without measuring.
                    if (lastLength > rest.length()) {
                        end = rest.length();
                    }
                    else {
                        end = lastLength;
                        // The search steps down while the guess is too wide and up while it fits,
                        // stopping at the end where the prefix fits but one more character would
                        // not. With 10 px characters and maxWidth 100, "abcdefghijklmno" grows
                        // from 1 to 10 and yields "abcdefghij", then the 5-character rest is taken
                        // whole.
                        final int step = (font.stringWidth(rest.substring(0, end)) > maxWidth) ? -1 : 1;
                        if (end < rest.length()) {
                            while (font.stringWidth(rest.substring(0, end)) > maxWidth || font.stringWidth(rest.substring(0, end + 1)) <= maxWidth) {
                                if ((end += step) == rest.length()) {
                                    break;
                                }
                            }
                        }
                    }
                    if (!breakChars.equals("") && end < rest.length()) {
                        // step back to the last break character; without one the line is cut where it fits
                        final int fitEnd = end;
                        while (breakChars.indexOf(rest.substring(end - 1, end)) == -1) {
                            if (--end == 0) {
                                end = fitEnd;
                                break;
                            }
                        }
                    }
                }
                lastLength = end;
                vector.addElement(rest.substring(0, end));
                if (end == rest.length()) {
                    break;
                }
                // A newline that ended the line is dropped so it does not start the next line.
                if ((rest = rest.substring(end)).substring(0, 1).equals("\n")) {
                    rest = rest.substring(1);
                }
            }
            return vector;
        }
        catch (Exception ex) {
            // wrapping stops at a line it cannot split; the lines so far are returned
        }
        return vector;
    }

    /**
     * The corner sizes are fixed: 11 px on the left and top, the image width minus 70 on the right
     * and the image height minus 51 at the bottom; the four edge arguments are not read. The
     * middle band is therefore always 59 px wide and 40 px high, and edges and centre are tiled
     * from it. With an 81×62 image and a 200 px box, the 178 px middle span takes four columns,
     * and the last is clipped to 1 px.
     */
    public static void drawNineSlice(final Graphics graphics, final Image image, final int x, final int y, final int leftEdge, final int topEdge, final int rightTrim, final int bottomTrim, final int width, final int height) {
        final int leftWidth = 11;
        final int topHeight = 11;
        final int right = x + width;
        final int bottom = y + height;
        final int rightWidth = image.getWidth() - 70;
        final int bottomHeight = image.getHeight() - 51;
        // Each corner is drawn by clipping to the corner area and drawing the whole image anchored
        // to that corner, so only that corner of the image shows through.
        graphics.setClip(x, y, leftWidth, topHeight);
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(right - rightWidth, y, rightWidth, topHeight);
        graphics.drawImage(image, right, y, Graphics.TOP | Graphics.RIGHT);
        graphics.setClip(x, bottom - bottomHeight, leftWidth, bottomHeight);
        graphics.drawImage(image, x, bottom, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setClip(right - rightWidth, bottom - bottomHeight, rightWidth, bottomHeight);
        graphics.drawImage(image, right, bottom, Graphics.BOTTOM | Graphics.RIGHT);
        // The count uses <=, so an exact multiple gets one more pass. For that pass the clip
        // height is 0 and nothing is drawn.
        for (int i = 0; i <= (bottom - y - topHeight - bottomHeight) / (image.getHeight() - topHeight - bottomHeight); ++i) {
            final int rowY = y + topHeight + i * (image.getHeight() - topHeight - bottomHeight);
            if (rowY + (image.getHeight() - topHeight - bottomHeight) > bottom - bottomHeight) {
                graphics.setClip(x, rowY, leftWidth, bottom - bottomHeight - rowY);
                // The image is drawn shifted down by i tiles, so its middle band lines up with
                // rowY; the last row is clipped so it stops above the bottom corner.
                graphics.drawImage(image, x, y + i * (image.getHeight() - topHeight - bottomHeight), Graphics.TOP | Graphics.LEFT);
                graphics.setClip(right - rightWidth, rowY, rightWidth, bottom - bottomHeight - rowY);
                graphics.drawImage(image, right, y + i * (image.getHeight() - topHeight - bottomHeight), Graphics.TOP | Graphics.RIGHT);
            }
            else {
                graphics.setClip(x, rowY, leftWidth, image.getHeight() - topHeight - bottomHeight);
                graphics.drawImage(image, x, y + i * (image.getHeight() - topHeight - bottomHeight), Graphics.TOP | Graphics.LEFT);
                graphics.setClip(right - rightWidth, rowY, rightWidth, image.getHeight() - topHeight - bottomHeight);
                graphics.drawImage(image, right, y + i * (image.getHeight() - topHeight - bottomHeight), Graphics.TOP | Graphics.RIGHT);
            }
        }
        for (int j = 0; j <= (right - x - leftWidth - rightWidth) / (image.getWidth() - leftWidth - rightWidth); ++j) {
            final int colX = x + leftWidth + j * (image.getWidth() - leftWidth - rightWidth);
            if (colX + (image.getWidth() - leftWidth - rightWidth) > right - rightWidth) {
                graphics.setClip(colX, y, right - rightWidth - colX, topHeight);
                // Top and bottom edges are tiled the same way across the columns, with the last
                // column cut short at the right corner.
                graphics.drawImage(image, x + j * (image.getWidth() - leftWidth - rightWidth), y, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(colX, bottom - bottomHeight, right - rightWidth - colX, bottomHeight);
                graphics.drawImage(image, x + j * (image.getWidth() - leftWidth - rightWidth), bottom, Graphics.BOTTOM | Graphics.LEFT);
            }
            else {
                graphics.setClip(colX, y, image.getWidth() - leftWidth - rightWidth, topHeight);
                graphics.drawImage(image, x + j * (image.getWidth() - leftWidth - rightWidth), y, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(colX, bottom - bottomHeight, image.getWidth() - leftWidth - rightWidth, bottomHeight);
                graphics.drawImage(image, x + j * (image.getWidth() - leftWidth - rightWidth), bottom, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        for (int k = 0; k <= (right - x - leftWidth - rightWidth) / (image.getWidth() - leftWidth - rightWidth); ++k) {
            for (int l = 0; l <= (bottom - y - topHeight - bottomHeight) / (image.getHeight() - topHeight - bottomHeight); ++l) {
                final int cellX = x + leftWidth + k * (image.getWidth() - leftWidth - rightWidth);
                final int cellY = y + topHeight + l * (image.getHeight() - topHeight - bottomHeight);
                int cellWidth = image.getWidth() - leftWidth - rightWidth;
                int cellHeight = image.getHeight() - topHeight - bottomHeight;
                // Centre cells in the last column or row shrink to the remaining space, so no tile
                // overlaps the right or bottom edge.
                if (cellX + (image.getWidth() - leftWidth - rightWidth) > right - rightWidth) {
                    cellWidth = right - rightWidth - cellX;
                }
                if (cellY + (image.getHeight() - topHeight - bottomHeight) > bottom - bottomHeight) {
                    cellHeight = bottom - bottomHeight - cellY;
                }
                graphics.setClip(cellX, cellY, cellWidth, cellHeight);
                graphics.drawImage(image, x + k * (image.getWidth() - leftWidth - rightWidth), y + l * (image.getHeight() - topHeight - bottomHeight), Graphics.TOP | Graphics.LEFT);
            }
        }
        // Leaves the clip at the full screen for whatever is drawn next.
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }
}
