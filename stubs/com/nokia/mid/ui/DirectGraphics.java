// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    final Graphics graphics;

    DirectGraphics(Graphics g) {
        graphics = g;
    }
}
