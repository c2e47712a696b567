/*
 * Maps the command id of a key event to an app action: shutdown, the home screen, a language
 * event, opening the selected item, a language-picker page, going back, refreshing, or marking
 * help as seen and loading the help link. The language picker is assembled as a View of
 * KeyValueTable children plus a two-entry menu, and PageFactory turns it into a screen. Ids with
 * no case do nothing.
 */
package unnamed;

public class CommandHandler implements CommandTarget
{
    /**
     * Always returns 0, including for unknown ids and for the early return when the language list
     * is too short.
     */
    public int handleCommand(final KeyEvent keyEvent, final Object o) {
        switch (keyEvent.getCommandId()) {
            case 2: {
                AppContext.getInstance().shutdown();
                break;
            }
            case 5: {
                Display.show(ScreenFactory.createHomeScreen());
                Display.repaint();
                break;
            }
            case 4: {
                final Preferences prefs = Preferences.getInstance();
                final String languageCode = prefs.getLanguageCode();
                // Wraps the stored language code in a new event and forwards it through Navigator
                // with no extra object.
                final KeyEvent event = KeyEvent.create(5, 25, languageCode);
                Navigator.dispatch(event, null);
                break;
            }
            case 7: {
                final Screen currentScreen = Display.getCurrentScreen();
                // Only an ItemCanvas has a selection; any other screen, or a selection without an
                // action, leaves this command with no effect.
                if (currentScreen != null && currentScreen instanceof ItemCanvas) {
                    final Paintable selected = ((ItemCanvas)currentScreen).getSelected();
                    if (selected != null && selected.getAction() != null) {
                        LinkLoader.load(selected.getAction());
                    }
                    break;
                }
                break;
            }
            case 6: {
                final View view = new View("");
                view.setBgResId("img_bckg");
                final KeyValueTable title = new KeyValueTable("title", 1);
                title.add("res_id", "title_language");
                view.addChild(title);
                // list layout: current code, then pairs of code and display name
                final String[] languageList = Preferences.getInstance().getLanguageList();
                // At least one code/name pair is needed after the current code, so a shorter list
                // shows nothing. Example: ["en","en","English","fr","French"] gives n = (5-1)/2 =
                // 2 pairs, codes at indexes 1 and 3 and names at 2 and 4. A trailing element
                // without a name is ignored, since length 4 still gives n = 1.
                if (languageList == null || languageList.length < 3) {
                    return 0;
                }
                final String currentCode = languageList[0];
                for (int n = (languageList.length - 1) / 2, i = 0; i < n; ++i) {
                    final String code = languageList[2 * i + 1];
                    KeyValueTable langItem;
                    // The entry matching the current code gets select=true, which PageFactory
                    // turns into a selected header bar.
                    if (code.equals(currentCode)) {
                        langItem = new KeyValueTable("langitem", 2);
                        langItem.add("select", "true");
                    }
                    else {
                        langItem = new KeyValueTable("langitem", 1);
                    }
                    // "local" carries the code that PageFactory puts into the entry's command; the
                    // display name becomes the table value and the entry title.
                    langItem.add("local", code);
                    langItem.setValue(languageList[2 * i + 2]);
                    view.addChild(langItem);
                }
                // Back and select soft keys are given as "command" actions with plain targets;
                // PageFactory builds their commands from action and target because neither entry
                // has a label.
                final MenuInfo menu = new MenuInfo("left");
                final MenuItemInfo backItem = new MenuItemInfo();
                backItem.setIconKey("soft1");
                backItem.setResourceKey("cmd_back");
                backItem.setAction("command");
                backItem.setTarget("back");
                menu.addItem(backItem);
                final MenuItemInfo selectItem = new MenuItemInfo();
                selectItem.setIconKey("soft2");
                selectItem.setResourceKey("cmd_select");
                selectItem.setAction("command");
                selectItem.setTarget("select");
                menu.addItem(selectItem);
                view.setMenu(menu);
                Display.show(PageFactory.buildPage(view));
                Display.repaint();
                break;
            }
            case 1: {
                // Pops only when more than one screen is stacked, so the last screen is never
                // removed.
                if (Display.getStackSize() > 1) {
                    Display.popScreen();
                    Display.repaint();
                    break;
                }
                break;
            }
            case 8: {
                final Screen currentScreen = Display.getCurrentScreen();
                // Only screens implementing RefreshableScreen react; other screens ignore the
                // refresh command.
                if (currentScreen != null && currentScreen instanceof RefreshableScreen) {
                    ((RefreshableScreen)currentScreen).refresh();
                    break;
                }
                break;
            }
            case 0: {
                final Preferences prefs = Preferences.getInstance();
                // The help flag is stored and saved before the help link is loaded.
                prefs.put(Preferences.HELP_KEY, "true");
                prefs.save();
                final Command command = new Command(3, "scanlife://help0");
                LinkLoader.load(command);
                break;
            }
        }
        return 0;
    }
}
