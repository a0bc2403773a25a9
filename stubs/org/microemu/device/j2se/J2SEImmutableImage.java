// Stand-in for MicroEmulator's immutable image, org.microemu.device.j2se.J2SEImmutableImage,
// put before the emulator's jar on the class path. The emulator's own one makes its copy of a
// mutable image only when the copy is first drawn, so each copy that poker.prepareHighscores
// makes of its five-card image shows the last hand drawn into it. This one keeps the pixels
// as they are when it is made, with only the members that the emulator calls.
package org.microemu.device.j2se;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class J2SEImmutableImage extends javax.microedition.lcdui.Image {
    private final BufferedImage img;

    // An image read from a file or made from data: wait until it is loaded, then keep it.
    public J2SEImmutableImage(Image image) {
        ImageIcon loaded = new ImageIcon(image);
        img = copy(image, loaded.getIconWidth(), loaded.getIconHeight());
    }

    // A copy of a mutable image as it is now.
    public J2SEImmutableImage(J2SEMutableImage image) {
        img = copy(image.getImage(), image.getWidth(), image.getHeight());
    }

    private static BufferedImage copy(Image source, int width, int height) {
        BufferedImage copy = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(source, 0, 0, null);
        return copy;
    }

    public Image getImage() {
        return img;
    }

    public int getWidth() {
        return img.getWidth();
    }

    public int getHeight() {
        return img.getHeight();
    }

    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        img.getRGB(x, y, width, height, rgbData, offset, scanlength);
    }
}
