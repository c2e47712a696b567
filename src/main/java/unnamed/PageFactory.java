/*
 * Builds a PageCanvas screen from a View. buildPage adds an optional background image and title,
 * then passes each KeyValueTable child to buildItem, then attaches a toolbar from buildMenu and
 * focuses the first item. buildItem picks a widget by the table's tag name and fills it from named
 * attributes; unknown tags and "hr" produce no widget. Textarea text comes from the table value, a
 * resource key or a bundled file, in that order of preference.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;

public class PageFactory {
    /**
     * Tag names are compared with KeyValueTable.getName and attribute names are passed to
     * getValueByKey; all are assigned once in the static block below.
     */
    private static String titleTag;
    private static String textareaTag;
    private static String linkTag;
    private static String imageTag;
    private static String brTag;
    private static String hrTag;
    private static String historyItemTag;
    private static String menuItemTag;
    private static String langItemTag;
    private static String codeItemTag;
    private static String resIdAttr;
    private static String fileAttr;
    private static String typeAttr;
    private static String targetAttr;
    private static String targetUrlAttr;
    private static String actionAttr;
    private static String colorAttr;
    private static String fontStyleAttr;
    private static String fontSizeAttr;
    private static String halignAttr;
    private static String valignAttr;
    private static String widthAttr;
    private static String line1TextAttr;
    private static String line2TextAttr;
    private static String imgResIdAttr;
    
    static {
        PageFactory.titleTag = "title";
        PageFactory.textareaTag = "textarea";
        PageFactory.linkTag = "link";
        PageFactory.imageTag = "image";
        PageFactory.brTag = "br";
        PageFactory.hrTag = "hr";
        PageFactory.historyItemTag = "historyitem";
        PageFactory.menuItemTag = "menuitem";
        PageFactory.langItemTag = "langitem";
        PageFactory.codeItemTag = "codeitem";
        PageFactory.resIdAttr = "res_id";
        PageFactory.fileAttr = "file";
        PageFactory.typeAttr = "type";
        PageFactory.targetAttr = "target";
        PageFactory.targetUrlAttr = "target_url";
        PageFactory.actionAttr = "action";
        PageFactory.colorAttr = "color";
        PageFactory.fontStyleAttr = "font_style";
        PageFactory.fontSizeAttr = "font_size";
        PageFactory.halignAttr = "halign";
        PageFactory.valignAttr = "valign";
        PageFactory.widthAttr = "width";
        PageFactory.line1TextAttr = "line1_text";
        PageFactory.line2TextAttr = "line2_text";
        PageFactory.imgResIdAttr = "img_res_id";
    }
    
    /**
     * Returns null for a null view. Items are added in a fixed order: background image, title,
     * then children in view order, and a child that buildItem maps to null is skipped. The toolbar
     * is null when the view has no menu.
     */
    public static Screen buildPage(final View view) {
        if (view == null) {
            return null;
        }
        final PageCanvas itemCanvas = new PageCanvas(true);
        itemCanvas.setTitle(view.getName());
        final String bgResId = view.getBgResId();
        if (isNotEmpty(bgResId)) {
            // The background image uses the view's background id as its resource key and its
            // footer id as its URL, and is prepared before being added.
            final ImageItem item = new ImageItem(null);
            item.setResourceKey(bgResId);
            item.setUrl(view.getFooterResId());
            item.prepare();
            itemCanvas.addItem(item);
        }
        final String titleResId = view.getTitleResId();
        if (isNotEmpty(titleResId)) {
            final TitleItem titleItem = new TitleItem();
            titleItem.setResourceKey(titleResId);
            itemCanvas.addItem(titleItem);
        }
        final int childCount = view.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final Widget child = buildItem(view.getChild(i));
            if (child != null) {
                itemCanvas.addItem(child);
            }
        }
        itemCanvas.getItems().setPercent(view.getPercent());
        itemCanvas.setToolbar(buildMenu(view.getMenu()));
        // Called only after every item and the toolbar are in place.
        itemCanvas.focusFirst();
        return itemCanvas;
    }
    
    /**
     * Returns null for a null table, for an "hr" tag and for any unrecognised tag; buildPage drops
     * those.
     */
    private static Widget buildItem(final KeyValueTable keyValueTable) {
        if (keyValueTable == null) {
            return null;
        }
        final String name = keyValueTable.getName();
        if (PageFactory.titleTag.equals(name)) {
            final TitleItem titleItem = new TitleItem();
            final String value = keyValueTable.getValue();
            // A literal value takes precedence, and res_id is used only when the value is null or
            // empty.
            if (isNotEmpty(value)) {
                titleItem.setText(value);
            }
            else {
                titleItem.setResourceKey(keyValueTable.getValueByKey(PageFactory.resIdAttr));
            }
            return titleItem;
        }
        if (PageFactory.textareaTag.equals(name)) {
            final TextareaItem textareaItem = new TextareaItem(null);
            final String text = keyValueTable.getValue();
            if (isNotEmpty(text)) {
                textareaItem.setText(text);
            }
            else {
                final String resId = keyValueTable.getValueByKey(PageFactory.resIdAttr);
                if (isNotEmpty(resId)) {
                    textareaItem.setResourceKey(resId);
                }
                else {
                    String fileText = readResourceText(keyValueTable.getValueByKey(PageFactory.fileAttr));
                    // A missing file gives empty text, so painting and measuring never see null.
                    if (fileText == null) {
                        fileText = "";
                    }
                    textareaItem.setText(fileText);
                    // The line break is appended only when a newline appears after position 0; for
                    // example "a\nb" (index 1) gets one, while "\nb" (index 0) and text with no
                    // newline do not.
                    if (fileText.indexOf("\n") > 0) {
                        textareaItem.appendLineBreak();
                    }
                }
            }
            // The colour string is passed through unparsed and may be null.
            textareaItem.setColor(keyValueTable.getValueByKey(PageFactory.colorAttr));
            final String fontStyle = keyValueTable.getValueByKey(PageFactory.fontStyleAttr);
            final String fontSize = keyValueTable.getValueByKey(PageFactory.fontSizeAttr);
            // -1 means not given. Style words combine, e.g. "bold italic" gives
            // Font.STYLE_BOLD | STYLE_ITALIC.
            int size = -1;
            int style = -1;
            if (isNotEmpty(fontStyle)) {
                style = Font.STYLE_PLAIN;
                if (fontStyle.indexOf("bold") >= 0) {
                    style |= Font.STYLE_BOLD;
                }
                if (fontStyle.indexOf("italic") >= 0) {
                    style |= Font.STYLE_ITALIC;
                }
                if (fontStyle.indexOf("underlined") >= 0) {
                    style |= Font.STYLE_UNDERLINED;
                }
            }
            // Later checks overwrite earlier ones, so "small large" ends as SIZE_LARGE.
            if (isNotEmpty(fontSize)) {
                if (fontSize.indexOf("small") >= 0) {
                    size = Font.SIZE_SMALL;
                }
                if (fontSize.indexOf("medium") >= 0) {
                    size = Font.SIZE_MEDIUM;
                }
                if (fontSize.indexOf("large") >= 0) {
                    size = Font.SIZE_LARGE;
                }
            }
            // a font is only set when style or size was given
            if (style >= 0 || size >= 0) {
                // A missing half falls back to plain style or medium size.
                if (style < 0) {
                    style = Font.STYLE_PLAIN;
                }
                if (size < 0) {
                    size = Font.SIZE_MEDIUM;
                }
                textareaItem.setFont(Font.getFont(Font.FACE_SYSTEM, style, size));
            }
            // Matched case-insensitively; left, center and right map to 3, 4 and 5, and any other
            // value leaves the alignment unset. Vertical top, center and bottom map to 0, 1 and 2
            // in the same way.
            final String halign = keyValueTable.getValueByKey(PageFactory.halignAttr);
            if (halign != null) {
                if (halign.equalsIgnoreCase("left")) {
                    textareaItem.setHorizontalAlign(3);
                }
                if (halign.equalsIgnoreCase("center")) {
                    textareaItem.setHorizontalAlign(4);
                }
                if (halign.equalsIgnoreCase("right")) {
                    textareaItem.setHorizontalAlign(5);
                }
            }
            final String valign = keyValueTable.getValueByKey(PageFactory.valignAttr);
            if (valign != null) {
                if (valign.equalsIgnoreCase("top")) {
                    textareaItem.setVerticalAlign(0);
                }
                if (valign.equalsIgnoreCase("center")) {
                    textareaItem.setVerticalAlign(1);
                }
                if (valign.equalsIgnoreCase("bottom")) {
                    textareaItem.setVerticalAlign(2);
                }
            }
            return textareaItem;
        }
        // The command is built from action and target even when either is null.
        if (PageFactory.linkTag.equals(name)) {
            final TextItem textItem = new TextItem(null);
            textItem.setResourceKey(keyValueTable.getValueByKey(PageFactory.resIdAttr));
            final String target = keyValueTable.getValueByKey(PageFactory.targetAttr);
            final String action = keyValueTable.getValueByKey(PageFactory.actionAttr);
            textItem.setAction(new Command(action, target));
            return textItem;
        }
        if (PageFactory.imageTag.equals(name)) {
            final ImageItem imageItem = new ImageItem(null);
            imageItem.setResourceKey(keyValueTable.getValueByKey(PageFactory.resIdAttr));
            imageItem.setUrl(keyValueTable.getValueByKey(PageFactory.targetUrlAttr));
            final String halign = keyValueTable.getValueByKey(PageFactory.halignAttr);
            // Width is passed as the raw attribute string; alignment uses the same 3/4/5 mapping
            // as textarea.
            imageItem.setWidth(keyValueTable.getValueByKey(PageFactory.widthAttr));
            if (halign != null) {
                if (halign.equalsIgnoreCase("left")) {
                    imageItem.setAlign(3);
                }
                if (halign.equalsIgnoreCase("center")) {
                    imageItem.setAlign(4);
                }
                if (halign.equalsIgnoreCase("right")) {
                    imageItem.setAlign(5);
                }
            }
            return imageItem;
        }
        if (PageFactory.brTag.equals(name)) {
            // A "br" becomes an empty widget with zero height and zero spacing.
            return new SpacerItem();
        }
        if (PageFactory.hrTag.equals(name)) {
            return null;
        }
        if (PageFactory.historyItemTag.equals(name)) {
            // Two text lines, an image resource id and a command from action and target, each read
            // straight from its attribute.
            final HistoryItem historyItem = new HistoryItem();
            historyItem.setLine1Text(keyValueTable.getValueByKey(PageFactory.line1TextAttr));
            historyItem.setLine2Text(keyValueTable.getValueByKey(PageFactory.line2TextAttr));
            historyItem.setImageResId(keyValueTable.getValueByKey(PageFactory.imgResIdAttr));
            final String target = keyValueTable.getValueByKey(PageFactory.targetAttr);
            final String action = keyValueTable.getValueByKey(PageFactory.actionAttr);
            historyItem.setAction(new Command(action, target));
            return historyItem;
        }
        if (PageFactory.langItemTag.equals(name)) {
            // Produces the entries built by the language picker: the value is the title, "select"
            // equal to "true" marks the entry, and the "local" code becomes the argument of
            // command 13.
            final HeaderBar headerBar = new HeaderBar();
            headerBar.setTitle(keyValueTable.getValue());
            final String select = keyValueTable.getValueByKey("select");
            if (select != null && select.equals("true")) {
                headerBar.setSelected(true);
            }
            headerBar.setAction(new Command(13, keyValueTable.getValueByKey("local")));
            return headerBar;
        }
        if (PageFactory.codeItemTag.equals(name)) {
            final CodeItem codeItem = new CodeItem();
            // The icon is looked up by name through Localizer, and the table's user data becomes
            // the argument of command 9.
            codeItem.setText(keyValueTable.getValue());
            final String icon = keyValueTable.getValueByKey("icon");
            codeItem.setIcon(Localizer.getInstance().getImage(icon));
            codeItem.setAction(new Command(9, keyValueTable.getUserData()));
            return codeItem;
        }
        return null;
    }
    
    /**
     * Returns null for a null menu. A non-empty label takes precedence over the resource and icon
     * keys. When the item has no command, one is built only if both target and action are
     * non-empty. An entry is still added when it ends up without a command.
     */
    private static ToolbarPanel buildMenu(final MenuInfo menuInfo) {
        if (menuInfo == null) {
            return null;
        }
        final ToolbarPanel toolbarPanel = new ToolbarPanel();
        for (int itemCount = menuInfo.getItemCount(), i = 0; i < itemCount; ++i) {
            final MenuItemInfo item = menuInfo.getItem(i);
            final MenuEntry menuEntry = new MenuEntry();
            final String label = item.getLabel();
            if (label != null && label.length() > 0) {
                menuEntry.setLabel(label);
            }
            else {
                menuEntry.setResourceKey(item.getResourceKey());
                menuEntry.setIconKey(item.getIconKey());
            }
            Command command = item.getCommand();
            if (command == null) {
                final String target = item.getTarget();
                final String action = item.getAction();
                if (isNotEmpty(target) && isNotEmpty(action)) {
                    command = new Command(action, target);
                }
            }
            if (command != null) {
                menuEntry.setAction(command);
            }
            toolbarPanel.addItem(menuEntry);
        }
        return toolbarPanel;
    }
    
    private static boolean isNotEmpty(final String s) {
        return s != null && s.length() > 0;
    }
    
    /**
     * Reads the bundled file "/" plus file as UTF-8; null when it is missing or reading throws. CR
     * becomes a space, so CRLF line ends turn into a space plus newline.
     */
    private static String readResourceText(final String file) {
        String text = null;
        // The leading "/" makes the name absolute from the root of the bundled resources under
        // Class.getResourceAsStream.
        final InputStream resourceAsStream = Runtime.getRuntime().getClass().getResourceAsStream("/" + file);
        if (resourceAsStream == null) {
            return null;
        }
        try {
            final byte[] bytes = new byte[resourceAsStream.available()];
            resourceAsStream.read(bytes);
            text = new String(bytes, "utf-8").replace('\r', ' ');
        }
        catch (Exception ex) {}
        finally {
            // Runs on success and on failure, so the stream is closed either way.
            try {
                resourceAsStream.close();
            }
            catch (Exception ex2) {}
        }
        return text;
    }
}
