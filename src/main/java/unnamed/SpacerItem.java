/*
 * Empty widget that measures 0, paints nothing and has zero spacing; PageFactory uses it for "br"
 * tags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpacerItem extends Widget
{
    @Override
    public int measureContent() {
        return 0;
    }
    
    @Override
    public void paint(final Graphics graphics, final int x, final int y, final int height) {
    }
    
    @Override
    public int getSpacing() {
        return 0;
    }
}
