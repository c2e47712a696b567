/*
 * Turns parsed result lists into screens or actions. handleResults passes each item to
 * handleCommand, which maps the item's name to a numeric command. That command may write
 * preferences, fire a key event or open a URL, and may return an info or update view. showCodeList
 * shows several items as a selectable list page, or hands a single item straight to dispatchItem.
 * dispatchItem picks by item type: it builds a detail page with Back and action softkeys, opens a
 * URL, or shows a toast. Every page is shown with Display.show on the built page, followed by
 * Display.refresh.
 */
package unnamed;

public class ItemHandler {
	
	public static String execUrlKey = "wpexecurl";
	
	/**
	 * Attribute that holds the number shown on the telephone and SMS pages; textKey below holds
	 * the SMS body.
	 */
	private static String numKey = "num";
	private static String textKey = "text";
	
	/**
	 * Does nothing for a null list. Every item goes through handleCommand in list order, so the
	 * preference, event and browser side effects of all items happen even though at most one page
	 * is shown.
	 */
	public static void handleResults(ResultList results) {
		if(results == null) {
			return;
		}
		int count = results.getCount();
		View lastView = null;
		for(int i = 0; i < count; ++i) {
			ResultItem item = results.getItem(i);
			View view = handleCommand(item);
			// Overwritten on every pass, even with null, so only the last item's view counts: for
			// items [info, config] the info view is lost and nothing is displayed.
			lastView = view;
		}
		if(lastView != null) {
			// When feature flag 4 is on, commands are still applied but no page is built or shown.
			if(!FeatureFlags.isEnabled(4)) {
				Display.show(PageFactory.buildPage(lastView));
				Display.refresh();
			}
		}
	}
	
	/**
	 * Returns without showing anything for a null list or a count below one.
	 */
	public static void showCodeList(ResultList results) {
		if(results == null) {
			return;
		}
		int count = results.getCount();
		if(count < 1) {
			return;
		}
		// Several items get a list page; exactly one item skips the list and goes straight to
		// dispatchItem.
		if(count > 1) {
			View view = new View("");
			view.setBgResId("img_bckg");
			String title = results.getTitle();
			// The title row is added only for a non-null, non-empty title.
			if(title != null && title.length() > 0) {
				KeyValueTable title_item = new KeyValueTable("title", 0);
				title_item.setValue(results.getTitle());
				view.addChild(title_item);
			}
			for(int i = 0; i < count; ++i) {
				ResultItem rItem = results.getItem(i);
				String desc = rItem.getDescription();
				// Row text falls back to the item name when the description is null or empty.
				if(desc == null || desc.length() == 0) {
					desc = rItem.getName();
				}
				KeyValueTable item = new KeyValueTable("codeitem", 1);
				item.add("icon", iconForType(rItem.getType()));
				item.setValue(desc);
				// Each row carries its source ResultItem as user data, so the row keeps a
				// reference to the item it stands for.
				item.setUserData(rItem);
				view.addChild(item);
			}
			// Menu layout shared with the other pages: soft2 is Back and soft1 is Select, both
			// sent as "command" actions.
			MenuInfo menu = new MenuInfo("left");
			MenuItemInfo item = new MenuItemInfo();
			item.setSoftKey("soft2");
			item.setLabelResId("cmd_back");
			item.setActionType("command");
			item.setActionValue("back");
			menu.addItem(item);
			item = new MenuItemInfo();
			item.setSoftKey("soft1");
			item.setLabelResId("cmd_select");
			item.setActionType("command");
			item.setActionValue("select");
			menu.addItem(item);
			view.setMenu(menu);
			Display.show(PageFactory.buildPage(view));
			Display.refresh();
		} else {
			ResultItem item = results.getItem(0);
			dispatchItem(item);
		}
	}
	
	/**
	 * Maps types 1 to 5 and 7 to 9 to their icon ids; any other value, including 6 or 0, keeps the
	 * default "icon_qm".
	 */
	private static String iconForType(int item_type) {
		String icon = "icon_qm";
		switch(item_type) {
		case 1:
			icon = "icon_tel";
			break;	
		case 2:
			icon = "icon_contact";
			break;	
		case 3:
			icon = "icon_sms";
			break;	
		case 4:
			icon = "icon_email";
			break;	
		case 5:
			icon = "icon_mms";
			break;	
		case 7:
			icon = "icon_web";
			break;	
		case 8:
			icon = "icon_calendar";
			break;	
		case 9:
			icon = "icon_note";
			break;	
		}
		return icon;
	}

	/**
	 * Returns null for a null item. A name outside the six known ones leaves cmd at 0, so no
	 * command is stamped, no case matches and null is returned.
	 */
	private static View handleCommand(ResultItem item) {
		if(item == null) {
			return null;
		}
		View result = null;
		String cmdStr = item.getName();
		int cmd = 0;
		if("update".equals(cmdStr)) {
			cmd = 101;
		} else if("config".equals(cmdStr)) {
			cmd = 102;
		} else if("mktdata".equals(cmdStr)) {
			cmd = 103;
		} else if("info".equals(cmdStr)) {
			cmd = 104;		
		} else if("activation".equals(cmdStr)) {
			cmd = 105;		
		} else if("locales".equals(cmdStr)) {
			cmd = 106;		
		}
		// Only recognised names are stamped onto the item through setCommand.
		if(cmd != 0) {
			item.setCommand(cmd);
		}
		switch(cmd) {
			case 104: // info
				// The "text" attribute is shown as a bold text area, and its only softkey, OK,
				// sends "back".
				String html = item.getAttributeValue("text");
				View view = new View("");
				view.setBgResId("img_bckg");
				KeyValueTable title_item = new KeyValueTable("textarea", 1);
				title_item.setValue(html);
				title_item.add("font_style", "bold");
				view.addChild(title_item);
				MenuInfo menu = new MenuInfo("left");
				MenuItemInfo item2 = new MenuItemInfo();
				item2.setSoftKey("soft1");
				item2.setLabelResId("cmd_ok");
				item2.setActionType("command");
				item2.setActionValue("back");
				menu.addItem(item2);
				view.setMenu(menu);
				result = view;
				break;
			case 101: // update
				String force = item.getAttributeValue("force");
				String url = item.getAttributeValue("url");
				// A force value of "true" in any letter case opens the URL at once and leaves
				// result null, so no page is returned. Otherwise the item's message is shown, and
				// soft1 is a "web" action carrying the same URL.
				if(force != null && "true".equalsIgnoreCase(force)) {
					//launch browser with URL
					AppContext.getBrowserLauncher().openUrl(url);
				} else {
					String message = item.getAttributeValue("message");
					
					View updateView = new View("");
					updateView.setBgResId("img_bckg");
					KeyValueTable content_item = new KeyValueTable("textarea", 1);
					content_item.setValue(message);
					content_item.add("font_style", "bold");
					updateView.addChild(content_item);
					
					MenuInfo updateMenu = new MenuInfo("left");
					MenuItemInfo item3 = new MenuItemInfo();
					item3.setSoftKey("soft2");
					item3.setLabelResId("cmd_back");
					item3.setActionType("command");
					item3.setActionValue("back");
					updateMenu.addItem(item3);
					item3 = new MenuItemInfo();
					item3.setSoftKey("soft1");
					item3.setLabelResId("text_update");
					item3.setActionType("web");
					item3.setActionValue(url);
					updateMenu.addItem(item3);
					updateView.setMenu(updateMenu);
					
					result = updateView;
				}
				break;
			case 105: // activation
				String reactivate =	item.getAttributeValue("reactivate");
				// Only a case-insensitive "true" fires the synthetic key event; this command never
				// returns a view.
				if("true".equalsIgnoreCase(reactivate)) {
					Navigator.dispatchEvent(KeyEvent.create(-100, 24), null);
				}
				break;
			case 102: // config
			case 103: // mktdata
				{
					// Every attribute is copied into Preferences under its own name, so repeated
					// names overwrite earlier ones. The result of save() leads to no action.
					int count = item.getAttributeCount();
					if(count > 0) {
						Preferences pref = Preferences.getInstance();
						for(int i = 0; i < count; ++i) {
							ItemAttribute attr = item.getAttributeAt(i);
							pref.setValue(attr.getName(), attr.getValue());
						}
						if(!pref.save()) {
						}
					}
				}
				break;
			case 106: // locales
				{
					// Joins all attributes as name:value pairs separated by ";". For example,
					// attributes en=English and fr=French give "en:English;fr:French"; with zero
					// attributes an empty string is stored and saved.
					int count = item.getAttributeCount();
					StringBuffer buffer = new StringBuffer();
					for(int i = 0; i < count; ++i) {
						if(i > 0) {
							buffer.append(";");
						}
						ItemAttribute attr = item.getAttributeAt(i);
						buffer.append(attr.getName()).append(":").append(attr.getValue());
					}
					Preferences.getInstance().setValue("conf_lang_option", buffer.toString());
					Preferences.getInstance().save();

					break;
				}
		}
		return result;
	}
	
	/**
	 * Assumes a non-null item, since getType is called without a check. The redirect is worked out
	 * once, before the switch, and reused by several cases.
	 */
	public static void dispatchItem(ResultItem item) {
		boolean isHandled = false;
		int item_type = item.getType();
		BrowserLauncher browser = AppContext.getBrowserLauncher();
		Localizer localizer = Localizer.getInstance();
		
		boolean hasValidRedirect = false; 
		
		String redirectUrl = item.getAttributeValue(execUrlKey);
		if(redirectUrl != null && redirectUrl.startsWith("http://")) {
			hasValidRedirect = true;
		}
		switch(item_type) {
		// E-mail, MMS, calendar and note items are not shown as pages. Each opens the redirect
		// when there is one, and otherwise shows a toast with its own message key.
		case 4: // e-mail
			isHandled = false;
			if(hasValidRedirect) {
				browser.openUrl(redirectUrl);
			} else {
				Toast.show(localizer.getString("msg_barcode_unsptd"), "");
			}
		break;
		case 5: // MMS
			isHandled = false;
			if(hasValidRedirect) {
				browser.openUrl(redirectUrl);
			} else {
				Toast.show(localizer.getString("msg_mms_error_unsptd"), "");
			}
			break;
		case 1: // telephone
			{
				// isHandled is set true just before the test, so this case always builds the call
				// page; the redirect and toast branches below are not taken.
				isHandled = true;
				if(isHandled) {
					// The page is named after the description and lists a title, a grey prompt,
					// and the number in bold.
					View view = new View(item.getDescription());
					view.setBgResId("img_bckg");
					KeyValueTable title = new KeyValueTable("title", 1);
					title.add("res_id", "text_tag_call");
					view.addChild(title);
					view.addChild(new KeyValueTable("br", 0));
					KeyValueTable hdr = new KeyValueTable("textarea", 2);
					hdr.add("res_id", "text_paction_call");
					hdr.add("color", "777777");
					view.addChild(hdr);
					view.addChild(new KeyValueTable("br", 0));
					KeyValueTable content = new KeyValueTable("textarea", 1);
					content.setValue(item.getAttributeValue(numKey));
					content.add("font_style", "bold");
					view.addChild(content);
					
					MenuInfo menu = new MenuInfo("left");
					MenuItemInfo cancel = new MenuItemInfo();
					cancel.setSoftKey("soft2");
					cancel.setLabelResId("cmd_back");
					cancel.setActionType("command");
					cancel.setActionValue("back");
					menu.addItem(cancel);
					MenuItemInfo ok = new MenuItemInfo();
					ok.setSoftKey("soft1");
					ok.setLabelResId("cmd_ok");
					// soft1 (OK) carries Command 5 bound to this item, while soft2 sends "back".
					ok.setCommand(new Command(5, item));
					menu.addItem(ok);
					view.setMenu(menu);
					
					Display.show(PageFactory.buildPage(view));
					Display.refresh();
				} else if(hasValidRedirect) {
					browser.openUrl(redirectUrl);
				} else {
					Toast.show(localizer.getString("msg_barcode_unsptd"), "");
				}
			}
			break;
		case 7: // web
			{
				isHandled = true;
				if(isHandled) {
					// Web items open their own "url" attribute and ignore any redirect value.
					browser.openUrl(item.getAttributeValue("url"));
				} 
			}
			break;
		case 8: // calendar
			isHandled = false;
			if(hasValidRedirect) {
				browser.openUrl(redirectUrl);
			} else {
				Toast.show(localizer.getString("msg_calendar_unsptd"), "");
			}
			break;
		case 9: // note
			isHandled = false;
			if(hasValidRedirect) {
				browser.openUrl(redirectUrl);
			} else {
				Toast.show(localizer.getString("msg_note_upsptd"), "");
			}
			break;
		case 2: // contact
			{
				isHandled = true;
				if(isHandled) {
					//show contact data
					View view = new View(item.getDescription());
					view.setBgResId("img_bckg");
					KeyValueTable title = new KeyValueTable("title", 1);
					title.add("res_id", "title_contact");
					view.addChild(title);
					
					view.addChild(new KeyValueTable("br", 0));
					// A full "name" attribute wins. Without it, fname and lname are joined with
					// one space: "Ann" and "Lee" give "Ann Lee", only "Lee" gives "Lee", and both
					// null give "".
					String name = item.getAttributeValue("name");				
					if(name != null) {
						KeyValueTable content = new KeyValueTable("textarea", 1);
						content.setValue(name);
						content.add("font_style", "bold");
						view.addChild(content);							
						view.addChild(new KeyValueTable("br", 0));
						view.addChild(new KeyValueTable("br", 0));						
					} else {
						String fname = item.getAttributeValue("fname");
						String lname = item.getAttributeValue("lname");
						StringBuffer tmpBuf = new StringBuffer();
						String localName = "";
						if(fname != null) {
							localName = fname;
						}
						if(lname != null) {
							if(localName.length() > 0) {
								tmpBuf.append(localName).append(" ");
							}
							localName = tmpBuf.append(lname).toString();
						}
						// An empty or whitespace-only name adds no rows, so the page goes straight
						// to the phone fields.
						if(localName.trim().length() > 0) {
							KeyValueTable content = new KeyValueTable("textarea", 1);
							content.setValue(localName);
							content.add("font_style", "bold");
							view.addChild(content);							
							view.addChild(new KeyValueTable("br", 0));
							view.addChild(new KeyValueTable("br", 0));
						}
					}
					// Each optional field follows the same pattern: a grey label, a break, the
					// bold value, then a break. A field is added only when it is non-null and
					// non-empty.
					String mobile = item.getAttributeValue("telcel");
					if(mobile != null && mobile.length() > 0) {
						KeyValueTable title2 = new KeyValueTable("textarea", 2);
						title2.add("res_id", "text_contact_mobile");
						title2.add("color", "777777");
						view.addChild(title2);
						view.addChild(new KeyValueTable("br", 0));
						KeyValueTable content = new KeyValueTable("textarea", 1);
						content.setValue(mobile);			
						content.add("font_style", "bold");
						view.addChild(content);		
						view.addChild(new KeyValueTable("br", 0));
					}
					String phone = item.getAttributeValue("telhome");
					if(phone != null && phone.length() > 0) {
						KeyValueTable title2 = new KeyValueTable("textarea", 2);
						title2.add("res_id", "text_contact_telephone");
						title2.add("color", "777777");
						view.addChild(title2);
						view.addChild(new KeyValueTable("br", 0));
						KeyValueTable content = new KeyValueTable("textarea", 1);
						content.setValue(phone);			
						content.add("font_style", "bold");
						view.addChild(content);		
						view.addChild(new KeyValueTable("br", 0));
					}
					// The work phone reuses the same label resource as the home phone.
					phone = item.getAttributeValue("telwork");
					if(phone != null && phone.length() > 0) {
						KeyValueTable title2 = new KeyValueTable("textarea", 2);
						title2.add("res_id", "text_contact_telephone");
						title2.add("color", "777777");
						view.addChild(title2);
						view.addChild(new KeyValueTable("br", 0));
						KeyValueTable content = new KeyValueTable("textarea", 1);
						content.setValue(phone);			
						content.add("font_style", "bold");
						view.addChild(content);		
						view.addChild(new KeyValueTable("br", 0));
					}
					String org = item.getAttributeValue("company");
					if(org != null && org.length() > 0) {
						KeyValueTable title2 = new KeyValueTable("textarea", 2);
						title2.add("res_id", "text_contact_organization");
						title2.add("color", "777777");
						view.addChild(title2);
						view.addChild(new KeyValueTable("br", 0));
						KeyValueTable content = new KeyValueTable("textarea", 1);
						content.setValue(org);			
						content.add("font_style", "bold");
						view.addChild(content);		
						view.addChild(new KeyValueTable("br", 0));
					}
					
					String jobTitle = item.getAttributeValue("jobtitle");
					if(jobTitle != null && jobTitle.length() > 0) {
						KeyValueTable title2 = new KeyValueTable("textarea", 2);
						// This label is the literal text "Title" set as the value, not a resource
						// id like the other labels.
						title2.setValue("Title");
						title2.add("color", "777777");
						view.addChild(title2);
						view.addChild(new KeyValueTable("br", 0));
						KeyValueTable content = new KeyValueTable("textarea", 1);
						content.setValue(jobTitle);			
						content.add("font_style", "bold");
						view.addChild(content);		
						view.addChild(new KeyValueTable("br", 0));
					}
					
					String email = item.getAttributeValue("email");
					if(email != null && email.length() > 0) {
						KeyValueTable title2 = new KeyValueTable("textarea", 2);
						title2.add("res_id", "text_contact_email1");
						title2.add("color", "777777");
						view.addChild(title2);
						view.addChild(new KeyValueTable("br", 0));
						KeyValueTable content = new KeyValueTable("textarea", 1);
						content.setValue(email);			
						content.add("font_style", "bold");
						view.addChild(content);		
						view.addChild(new KeyValueTable("br", 0));
					}
					email = item.getAttributeValue("email2");
					if(email != null && email.length() > 0) {
						KeyValueTable title2 = new KeyValueTable("textarea", 2);
						title2.add("res_id", "text_contact_email2");
						title2.add("color", "777777");
						view.addChild(title2);
						view.addChild(new KeyValueTable("br", 0));
						KeyValueTable content = new KeyValueTable("textarea", 1);
						content.setValue(email);			
						content.add("font_style", "bold");
						view.addChild(content);		
						view.addChild(new KeyValueTable("br", 0));
					}
					String address = item.getAttributeValue("address");
					// Without "address", the parts are concatenated in order, each followed by a
					// space. For example, staddr1 "1 Main St" and city "Springfield" give "1 Main
					// St Springfield ". The result is never null, so the address section is always
					// added, even when it is empty.
					if(address == null) {
						StringBuffer tmpBuf = new StringBuffer();
						String temp = item.getAttributeValue("staddr1");
						if(temp != null) {
							tmpBuf.append(temp).append(" ");
						}
						temp = item.getAttributeValue("staddr2");
						if(temp != null) {
							tmpBuf.append(temp).append(" ");
						}
						temp = item.getAttributeValue("city");
						if(temp != null) {
							tmpBuf.append(temp).append(" ");
						}
						temp = item.getAttributeValue("state");
						if(temp != null) {
							tmpBuf.append(temp).append(" ");
						}
						temp = item.getAttributeValue("zip");
						if(temp != null) {
							tmpBuf.append(temp).append(" ");
						}
						temp = item.getAttributeValue("country");
						if(temp != null) {
							tmpBuf.append(temp).append(" ");
						}
						address = tmpBuf.toString();
					}					
					if(address != null) {
						KeyValueTable title2 = new KeyValueTable("textarea", 2);
						title2.add("res_id", "text_contact_address");
						title2.add("color", "777777");
						view.addChild(title2);
						view.addChild(new KeyValueTable("br", 0));
						KeyValueTable content = new KeyValueTable("textarea", 1);
						content.setValue(address);			
						content.add("font_style", "bold");
						view.addChild(content);		
						view.addChild(new KeyValueTable("br", 0));
					}
					// Birthday is read through getAttribute and getText, unlike the other fields,
					// and is shown only when that text is non-empty.
					ItemAttribute personnalData = item.getAttribute("birthday");
					if(personnalData != null) {
						String value = personnalData.getText();
						if(value != null && value.length() > 0) {
							KeyValueTable title2 = new KeyValueTable("textarea", 2);
							title2.add("res_id", "text_contact_birthday");
							title2.add("color", "777777");
							view.addChild(title2);
							view.addChild(new KeyValueTable("br", 0));
							KeyValueTable content = new KeyValueTable("textarea", 1);
							content.setValue(value);			
							content.add("font_style", "bold");
							view.addChild(content);		
							view.addChild(new KeyValueTable("br", 0));
						}
					}
				
					
					MenuInfo menu = new MenuInfo("left");
					MenuItemInfo cancel = new MenuItemInfo();
					cancel.setSoftKey("soft2");
					cancel.setLabelResId("cmd_back");
					cancel.setActionType("command");
					cancel.setActionValue("back");
					menu.addItem(cancel);
					MenuItemInfo ok = new MenuItemInfo();
					ok.setSoftKey("soft1");
					ok.setLabelResId("cmd_save");
					// soft1 is labelled Save and carries Command 7 bound to the item.
					ok.setCommand(new Command(7, item));
					menu.addItem(ok);
					view.setMenu(menu);
					
					Display.show(PageFactory.buildPage(view));
					Display.refresh();
				} else if(hasValidRedirect) {
					browser.openUrl(redirectUrl);
				} else {
					Toast.show(localizer.getString("msg_contact_unsptd"), "");
				}
			}
			break;
		case 3: // SMS
			{
				isHandled = true;
				if(isHandled) {
					View view = new View(item.getDescription());
					view.setBgResId("img_bckg");			
					
					KeyValueTable title = new KeyValueTable("title", 1);
					title.add("res_id", "text_tag_sms");
					view.addChild(title);	
					view.addChild(new KeyValueTable("br", 0));
					
					KeyValueTable header = new KeyValueTable("textarea", 2);
					header.add("res_id", "text_tag_sms_to");
					view.addChild(header);
					header.add("color", "777777");
					view.addChild(new KeyValueTable("br", 0));
										
					KeyValueTable content = new KeyValueTable("textarea", 1);
					// Recipient number and message body are both read with the shared attribute
					// keys.
					content.setValue(item.getAttributeValue(numKey));
					content.add("font_style", "bold");					
					view.addChild(content);
					
					view.addChild(new KeyValueTable("br", 0));					
					
					header = new KeyValueTable("textarea", 2);
					header.add("res_id", "text_sms_message");
					header.add("color", "777777");
					view.addChild(header);	
					view.addChild(new KeyValueTable("br", 0));					
	
					content = new KeyValueTable("textarea", 1);
					content.setValue(item.getAttributeValue(textKey));
					content.add("font_style", "bold");					
					view.addChild(content);					
					
					
					MenuInfo menu = new MenuInfo("left");
					MenuItemInfo cancel = new MenuItemInfo();
					cancel.setSoftKey("soft2");
					cancel.setLabelResId("cmd_back");
					cancel.setActionType("command");
					cancel.setActionValue("back");
					menu.addItem(cancel);
					MenuItemInfo ok = new MenuItemInfo();
					ok.setSoftKey("soft1");
					ok.setLabelResId("cmd_send");
					// soft1 is labelled Send and carries Command 6 bound to the item.
					ok.setCommand(new Command(6, item));
					menu.addItem(ok);
					view.setMenu(menu);
					
					Display.show(PageFactory.buildPage(view));
					Display.refresh();
				} else if(hasValidRedirect) {
					browser.openUrl(redirectUrl);
				} else {
					Toast.show(localizer.getString("msg_barcode_unsptd"), "");
				}
			}
			
			break;
		}
	}
}
