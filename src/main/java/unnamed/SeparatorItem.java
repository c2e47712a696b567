package unnamed;

import javax.microedition.lcdui.Graphics;

public class SeparatorItem extends Widget
{
    @Override
    public int measureContent() {
        return 1;
    }
    
    @Override
    public void paint(final Graphics graphics, final int x, final int y, final int height) {
        graphics.setColor(0xAAAAAA);
        // Draws on the bottom row of the area: y 10 and height 5 give row 14. The width comes from
        // Widget's getSpacing, not the 0 override below.
        graphics.drawLine(0, y + height - 1, super.getSpacing(), y + height - 1);
    }
    
    @Override
    public int getSpacing() {
        return 0;
    }
}
