/*
 * Static drawing helpers built on MIDP Graphics and the Nokia DirectGraphics extension: anchor
 * arithmetic, drawing an image region flipped or rotated through a temporary clip, outlined and
 * vertically centred text, thin shape wrappers, and pixel-array transforms with alpha. A second
 * group shares one static pixel buffer with its size, colour and alpha. setPixelBuffer or
 * loadPixelBuffer fills that buffer, and drawPixelBuffer, drawPixelBufferAt and
 * createImageFromBuffer read it, so a fill call has to come first. drawImageRegionAt,
 * drawImageClip and drawImageWhole all end in drawImageTransformed.
 */
package app.graphics;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.engine.util.PieceMoves;

public class GraphicsUtil {
  /**
   * These equal the MIDP Graphics anchor values, so they pass straight to drawString and
   * drawImage. In this class's own arithmetic RIGHT wins over HCENTER and BOTTOM over VCENTER, and
   * LEFT or TOP leave a position unchanged.
   */
  public static final int ANCHOR_NONE = 0;
  
  public static final int ANCHOR_HCENTER = 1;
  
  public static final int ANCHOR_VCENTER = 2;
  
  public static final int ANCHOR_LEFT = 4;
  
  public static final int ANCHOR_RIGHT = 8;
  
  public static final int ANCHOR_TOP = 16;
  
  public static final int ANCHOR_BOTTOM = 32;
  
  /**
   * These transform codes serve both drawImageTransformed and transformPixels; they equal the
   * MIDP Sprite transforms of the same names.
   */
  public static final int TRANS_ROT180 = 3;
  
  public static final int TRANS_MIRROR = 2;
  
  public static final int TRANS_MIRROR_ROT180 = 1;
  
  /**
   * Line height used only to centre text vertically in drawStringAnchored.
   */
  public static int textHeight = 16;
  
  public static void setTextHeight(int height) {
    textHeight = height;
  }
  
  public static void drawImageTransformed(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor, int transform) {
    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
    // With RIGHT, x 100 and width 20 move the left edge to 80.
    if ((anchor & ANCHOR_RIGHT) == ANCHOR_RIGHT) {
      x -= width;
    } else if ((anchor & ANCHOR_HCENTER) == ANCHOR_HCENTER) {
      x -= width / 2;
    } 
    if ((anchor & ANCHOR_BOTTOM) == ANCHOR_BOTTOM) {
      y -= height;
    } else if ((anchor & ANCHOR_VCENTER) == ANCHOR_VCENTER) {
      y -= height / 2;
    } 
    // The caller's clip is saved and the clip narrowed to the destination rectangle. The whole
    // image is then drawn shifted by srcX and srcY so only the wanted region shows: srcX 32, width
    // 16 and x 100 put image column 32 at x 100, clipped at 116.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.setClip(x, y, width, height);
    // A transform code outside these four draws nothing.
    switch (transform) {
      case 0:
        g.drawImage(image, x - srcX, y - srcY, 0);
        break;
      case TRANS_MIRROR:
        directGraphics.drawImage(image, x - srcX, y - srcY, 0, DirectGraphics.FLIP_HORIZONTAL);
        break;
      case TRANS_ROT180:
        directGraphics.drawImage(image, x - srcX, y - srcY, 0, DirectGraphics.ROTATE_180);
        break;
      case TRANS_MIRROR_ROT180:
        directGraphics.drawImage(image, x - srcX, y - srcY, 0, DirectGraphics.FLIP_HORIZONTAL + DirectGraphics.ROTATE_180);
        break;
    } 
    // The caller's clip is restored.
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  public static void setColor(Graphics g, int color) {
    g.setColor(color);
  }
  
  public static void setColorRgb(Graphics g, byte red, byte green, byte blue) {
    setColor(g, argb(PieceMoves.alpha, red, green, blue));
  }
  
  public static int argb(int alpha, int red, int green, int blue) {
    // setColorRgb passes signed bytes, so each channel is masked: a red of (byte)0xFF arrives as
    // -1, and -1 << 16 & 0xFF0000 still gives 0xFF0000.
    return (alpha << 24 & 0xFF000000) | (red << 16 & 0xFF0000) | (green << 8 & 0xFF00) | blue & 0xFF;
  }
  
  /**
   * Applies the same anchor rule as drawImageTransformed to one axis: pos 100, size 30 and HCENTER
   * give 85.
   */
  protected static int anchorOffset(int pos, int size, int anchor, boolean horizontal) {
    int result = pos;
    if (horizontal) {
      if ((anchor & ANCHOR_RIGHT) == ANCHOR_RIGHT) {
        result -= size;
      } else if ((anchor & ANCHOR_HCENTER) == ANCHOR_HCENTER) {
        result -= size / 2;
      } 
    } else if ((anchor & ANCHOR_BOTTOM) == ANCHOR_BOTTOM) {
      result -= size;
    } else if ((anchor & ANCHOR_VCENTER) == ANCHOR_VCENTER) {
      result -= size / 2;
    } 
    return result;
  }
  
  public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int outlineColor, int color) {
    // Four copies offset by one pixel left, right, up and down form the outline under the final
    // text. When the colours are equal these copies are skipped. g is left set to color.
    if (outlineColor != color) {
      setColor(g, outlineColor);
      drawStringAnchored(g, text, x - 1, y, anchor);
      drawStringAnchored(g, text, x + 1, y, anchor);
      drawStringAnchored(g, text, x, y - 1, anchor);
      drawStringAnchored(g, text, x, y + 1, anchor);
    } 
    setColor(g, color);
    drawStringAnchored(g, text, x, y, anchor);
  }
  
  public static void drawStringAnchored(Graphics g, String text, int x, int y, int anchor) {
    int drawY = y;
    int drawAnchor = anchor;
    // MIDP drawString rejects VCENTER, so it is replaced by TOP and y is raised by half of
    // textHeight. y 50 with the default 16 draws at 42.
    if ((anchor & ANCHOR_VCENTER) == ANCHOR_VCENTER) {
      drawY = anchorOffset(y, textHeight, anchor & ANCHOR_VCENTER, false);
      drawAnchor = anchor & ~ANCHOR_VCENTER | ANCHOR_TOP;
    } 
    g.drawString(text, x, drawY, drawAnchor);
  }
  
  public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
    g.drawLine(x1, y1, x2, y2);
  }
  
  public static void fillCircle(Graphics g, int centerX, int centerY, int radius) {
    // The arc box is the circle's bounding square: centre (20, 20) and radius 5 give (15, 15, 10,
    // 10).
    int diameter = radius + radius;
    fillArc(g, centerX - radius, centerY - radius, diameter, diameter, 0, 360);
  }
  
  public static void drawCircle(Graphics g, int centerX, int centerY, int radius) {
    int diameter = radius + radius;
    drawArc(g, centerX - radius, centerY - radius, diameter, diameter, 0, 360);
  }
  
  public static void fillArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
    g.fillArc(x, y, width, height, startAngle, arcAngle);
  }
  
  public static void drawArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle) {
    g.drawArc(x, y, width, height, startAngle, arcAngle);
  }
  
  public static void drawRect(Graphics g, int x, int y, int width, int height) {
    g.drawRect(x, y, width, height);
  }
  
  public static void fillRect(Graphics g, int x, int y, int width, int height) {
    g.fillRect(x, y, width, height);
  }
  
  public static void fillRectWithBorder(Graphics g, int x, int y, int width, int height, int borderColor, int fillColor) {
    setColor(g, fillColor);
    fillRect(g, x, y, width, height);
    // The border is drawn over the fill only when its colour differs; MIDP drawRect covers width +
    // 1 by height + 1 pixels, one more each way than fillRect.
    if (borderColor != fillColor) {
      setColor(g, borderColor);
      drawRect(g, x, y, width, height);
    } 
  }
  
  public static void tilePixels(Graphics g, int x, int y, int width, int height, int[] pixels, int tileWidth, int tileHeight) {
    for (int row = 0; row < height; row += tileHeight) {
      for (int col = 0; col < width; col += tileWidth) {
        // pixels holds one tile with scan length tileWidth, and the last column and row are cut to
        // fit: width 50 and tileWidth 16 give widths 16, 16, 16 and 2.
        int drawWidth = col + tileWidth >= width ? (width - col) : tileWidth;
        int drawHeight = row + tileHeight >= height ? (height - row) : tileHeight;
        drawRgbPixels(g, pixels, tileWidth, x + col, y + row, drawWidth, drawHeight);
      } 
    } 
  }
  
  public static void drawRgbPixels(Graphics g, int[] pixels, int scanLength, int x, int y, int width, int height) {
    // The final true makes drawRGB apply each pixel's alpha byte.
    g.drawRGB(pixels, 0, scanLength, x, y, width, height, true);
  }
  
  public static void drawImageRegionAt(Graphics g, Image image, int x, int y, int anchor, int transform, int srcX, int srcY, int width, int height) {
    drawImageTransformed(g, image, x, y, srcX, srcY, width, height, anchor, transform);
  }
  
  public static void drawImageClip(Graphics g, Image image, int x, int y, int anchor, int srcX, int srcY, int width, int height) {
    drawImageRegionAt(g, image, x, y, anchor, 0, srcX, srcY, width, height);
  }
  
  public static void drawImageWhole(Graphics g, Image image, int x, int y, int anchor, int transform) {
    drawImageRegionAt(g, image, x, y, anchor, transform, 0, 0, image.getWidth(), image.getHeight());
  }
  
  public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
    g.drawImage(image, x, y, anchor);
  }
  
  public static int applyAlpha(int color, int alpha) {
    // Only the top byte changes: a fully opaque pixel takes the given alpha, a fully transparent
    // one stays at 0, and any other alpha is kept.
    int pixelAlpha = color >> 24 & 0xFF;
    if (pixelAlpha != 0) {
      if (pixelAlpha == 255)
        pixelAlpha = alpha; 
    } else {
      pixelAlpha = pixelAlpha * alpha / 255 & 0xFF;
    } 
    return color & 0xFFFFFF | pixelAlpha << 24;
  }
  
  public static int[] transformPixels(int[] pixels, int width, int height, int transform, int alpha) {
    int i = 0;
    int offset = 0;
    int size = width * height;
    // The input array itself is returned when alpha is 0 or when nothing would change; every other
    // case returns a new array, left all zeros for an unhandled transform code.
    if (alpha == 0 || (transform == 0 && alpha == 255))
      return pixels; 
    int[] result = new int[size];
    switch (transform) {
      case 0:
        if (alpha == 255) {
          System.arraycopy(pixels, 0, result, 0, size);
          break;
        } 
        for (i = 0; i < size; i++)
          result[i] = applyAlpha(pixels[i], alpha); 
        break;
      // Each row is reversed, so a 2 by 2 block a b / c d becomes b a / d c.
      case TRANS_MIRROR:
        for (i = 0, offset = 0; i < height; i++) {
          for (int col = 0; col < width; col++)
            result[offset + col] = applyAlpha(pixels[offset + width - col - 1], alpha); 
          offset += width;
        } 
        break;
      // The whole array is reversed, so the same block becomes d c / b a.
      case TRANS_ROT180:
        for (i = 0; i < size; i++)
          result[i] = applyAlpha(pixels[size - i - 1], alpha); 
        break;
      // Row order is reversed with each row kept as is, so a b / c d becomes c d / a b; when alpha
      // needs no change, whole rows are copied directly.
      case TRANS_MIRROR_ROT180:
        for (i = 0, offset = 0; i < height; i++) {
          int mirrored = size - offset - width;
          if (alpha == 255) {
            System.arraycopy(pixels, offset, result, mirrored, width);
          } else {
            for (int col = 0; col < width; col++)
              result[offset + col] = applyAlpha(pixels[mirrored + col], alpha); 
          } 
          offset += width;
        } 
        break;
    } 
    pixels = null;
    return result;
  }
  
  /**
   * Shared state for the pixel-buffer group: colorValue and alphaValue steer drawPixelBuffer, and
   * imageWidth by imageHeight is the size of pixelBuffer, which is drawn as one tile.
   */
  static int colorValue;
  
  static int alphaValue;
  
  static int imageWidth;
  
  static int imageHeight;
  
  static int[] pixelBuffer;
  
  public static Image createImageFromBuffer() {
    // Returns null until a fill call has left a non-empty buffer.
    if (imageWidth > 0 && imageHeight > 0 && pixelBuffer != null)
      return Image.createRGBImage(pixelBuffer, imageWidth, imageHeight, true); 
    return null;
  }
  
  public static void setPixelBuffer(int color, int width, int height, int alpha) {
    pixelBuffer = null;
    imageWidth = width;
    imageHeight = height;
    alphaValue = alpha;
    colorValue = color;
    int size = width * height;
    // Size, colour and alpha are stored even when width times height is 0 or less; in that case
    // the buffer stays null.
    if (size <= 0)
      return; 
    pixelBuffer = new int[size];
    // The colour after applyAlpha is passed to PieceMoves.fill, and the array that call returns
    // becomes the buffer.
    pixelBuffer = PieceMoves.fill(pixelBuffer, size, applyAlpha(color, alpha));
  }
  
  public static void drawPixelBuffer(Graphics g, int x, int y, int width, int height) {
    // Alpha 0 draws nothing and alpha 255 draws a solid fillRect in colorValue; only values in
    // between use the buffer.
    if (alphaValue == 0)
      return; 
    if (alphaValue == 255) {
      setColor(g, colorValue);
      fillRect(g, x, y, width, height);
    } else {
      int drawX = x;
      int drawY = y;
      int drawWidth = width;
      int drawHeight = height;
      // A negative origin is moved to 0 and the size shortened by the overhang: x -10 with width
      // 50 draws from 0 with width 40. A rectangle entirely off the left or top edge draws
      // nothing.
      if (drawX < 0) {
        drawWidth += drawX;
        drawX = 0;
      } 
      if (drawY < 0) {
        drawHeight += drawY;
        drawY = 0;
      } 
      if (drawWidth < 0 || drawHeight < 0)
        return; 
      tilePixels(g, drawX, drawY, drawWidth, drawHeight, pixelBuffer, imageWidth, imageHeight);
    } 
  }
  
  public static void clearPixelBuffer() {
    pixelBuffer = null;
    // alphaValue goes back to 255, so a later drawPixelBuffer fills solid in the last colorValue,
    // which is kept.
    alphaValue = 255;
    imageWidth = 0;
    imageHeight = 0;
  }
  
  public static void loadPixelBuffer(Image image, int srcX, int srcY, int width, int height, int alpha, int transform) {
    pixelBuffer = null;
    alphaValue = alpha;
    imageWidth = width;
    imageHeight = height;
    pixelBuffer = new int[imageWidth * imageHeight];
    // The source region is read with scan length width, then transformPixels flips it and applies
    // alpha; colorValue is not changed here.
    image.getRGB(pixelBuffer, 0, width, srcX, srcY, width, height);
    pixelBuffer = transformPixels(pixelBuffer, imageWidth, imageHeight, transform, alpha);
  }
  
  public static void drawPixelBufferAt(Graphics g, int x, int y, int anchor) {
    // The buffer is drawn once at its own size, placed by the anchor, with no tiling or clamping.
    int drawX = anchorOffset(x, imageWidth, anchor, true);
    int drawY = anchorOffset(y, imageHeight, anchor, false);
    drawRgbPixels(g, pixelBuffer, imageWidth, drawX, drawY, imageWidth, imageHeight);
  }
}
