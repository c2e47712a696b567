package unnamed;

import javax.microedition.lcdui.Graphics;

public class SeparatorItem extends Widget
{
    @Override
    public int measureContent() {
        return 1;
    }
    
    @Override
    public void paint(final Graphics graphics, final int n, final int n2, final int n3) {
        graphics.setColor(11184810);
        // Draws on the bottom row of the area: n2=10, n3=5 gives y=14. The width comes from
        // Widget's getSpacing, not the 0 override below.
        graphics.drawLine(0, n2 + n3 - 1, super.getSpacing(), n2 + n3 - 1);
    }
    
    @Override
    public int getSpacing() {
        return 0;
    }
}
