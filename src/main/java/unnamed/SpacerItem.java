package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Produced for br tags; measures 0, has spacing 0 and paints nothing.
 */
public class SpacerItem extends Widget
{
    @Override
    public int measureContent() {
        return 0;
    }
    
    @Override
    public void paint(final Graphics graphics, final int n, final int n2, final int n3) {
    }
    
    @Override
    public int getSpacing() {
        return 0;
    }
}
