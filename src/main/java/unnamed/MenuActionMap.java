/*
 * Builds the map menu from two sources: key bindings (key code to action id) and options added by
 * action id. Each action's label and icon come from two parallel tables indexed by action id.
 * buildOptions places actions listed in the priority table first, at their given positions, then
 * the other items, then, when "map.menu.settings" is on, items whose icon is negative. Labels are
 * de-duplicated across both sources. Every change sets dirty, and buildOptions clears it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class MenuActionMap{
	/**
	 * Indexed by action id, in step with iconIds; both tables hold 35 entries. The values are
	 * message ids passed to Messages.get.
	 */
	static final int[] labelIds = {298, 302,  300, 247, 315, 311, 583, 587, 631, 303, 621, 
		422,  322, 296, 551, 806, 313, 677, 535, 317, 306, 310,
        319, 318, 295, 314, 321,  34, 287, 337, 760,  734, 807,  59, 456};

	/**
	 * A negative entry makes the item a trailing "last option" in touch mode. A null entry means
	 * the action has no icon.
	 */
	static final Integer[] iconIds = {new Integer(-66), new Integer(-67), new Integer(54), new Integer(31),
			new Integer(-61), null, new Integer(107), new Integer(108), new Integer(144),
			new Integer(30), new Integer(113), new Integer(-84), null, null,  null, new Integer(118), new Integer(-59),
            new Integer(116), new Integer(114), new Integer(-62), new Integer(57),  
	        new Integer(58),  new Integer(64),  new Integer(63),  new Integer(127), 
            new Integer(60),  new Integer(65), new Integer(2),  new Integer(55),
            new Integer(109),  new Integer(115), new Integer(122), 
            new Integer(118), new Integer(107), new Integer(90) };
	                                      

	private final Hashtable actionsByKey;
	private final Hashtable optionsByAction = new Hashtable();
	/**
	 * Maps an action Integer to its position in the leading block. Positions must be below the
	 * table size, because priorityOpts is sized by it.
	 */
	private final Hashtable priorityByAction;
	private boolean dirty;

	public MenuActionMap( Hashtable priority) {
		actionsByKey = new Hashtable();
		priorityByAction = priority;
	}

	public void bindKey(int keyCode, int actionId) {
		// Binding a key again replaces its earlier action.
		actionsByKey.put(new Integer(keyCode), new Integer(actionId));
		dirty = true;
	}

	public void unbindKey(int keyCode) {
		actionsByKey.remove(new Integer(keyCode));
		dirty = true;
	}

	private int iconFor(int action, boolean isTouchable){
		int icon = -1;
		if (action>=0 && iconIds[action]!=null){
			icon = iconIds[action].intValue();
			if (!isTouchable){
				// Example: action 0 holds -66. In touch mode it stays -66 and becomes a last
				// option with icon 66; otherwise it becomes 66 and counts as a normal icon.
				icon = icon<0?-icon:icon;
			}
		}
		return icon;
	}

	private boolean isValidIcon(int icon){
		return icon>=0;
	}

	public MenuItem[] buildOptions( PagedIconMenu mapMenuLayer, boolean isTouchable) {
		Hashtable actionsPriority = priorityByAction;
		Hashtable actions = new Hashtable();

		Vector options = new Vector();
		Vector lastOptions = new Vector();

		Vector addedOptions = new Vector();

		MenuItem[]  priorityOpts = new MenuItem[actionsPriority.size()];  
		int priorityCount = 0;
		StringBuffer label = new StringBuffer();
		// Hashtable enumeration order is unspecified, so the order of the non-priority items
		// follows it.
		for (Enumeration keyEnum = actionsByKey.keys(); keyEnum.hasMoreElements();) {
			Integer keyCode = (Integer)keyEnum.nextElement();
			Integer actionId = (Integer)actionsByKey.get(keyCode);
			int action = actionId.intValue();
			int icon = iconFor( action, isTouchable);
			// The actions table skips an action bound to several keys, and actions with a null
			// icon are left out of this pass.
			if (action>=0 && iconIds[action]!=null && !actions.containsKey(actionId)){
				actions.put(actionId, actionId);
				label.setLength(0);
				label.append( Messages.get(labelIds[action]));
				String name = label.toString();
				if (isValidIcon(icon) && actionsPriority.containsKey(actionId)){
					int pos = ((Integer)actionsPriority.get(actionId)).intValue();
					//Placing priority info - ignore all rest
					if (priorityOpts[pos]==null){
						if (!addedOptions.contains(name)){
							priorityOpts[pos] = new MenuItem( mapMenuLayer, icon, name, action); 
							addedOptions.addElement(name);	
							priorityCount++;
						}
						continue;
					}
				}

				// Items are de-duplicated by label text, not by action.
				if (!addedOptions.contains(name)){
					if (isValidIcon(icon)){
						options.addElement(new MenuItem( mapMenuLayer, icon, name, action));
					}else{
						// Negating the icon turns it positive for drawing; an icon of -1 from a
						// null entry becomes 1.
						lastOptions.addElement(new MenuItem(mapMenuLayer,  -icon, name, action));
					}
					addedOptions.addElement(name);
				}
			}
		}
		// Second pass over added options; their labels are checked against those already taken by
		// bindings.
		for (Enumeration optionEnum = optionsByAction.keys(); optionEnum.hasMoreElements();)   {
			Integer key = (Integer)optionEnum.nextElement();
			ListEntry opt = (ListEntry)optionsByAction.get(key);
			int action = key.intValue();
			int icon = iconFor( action, isTouchable);
			String name = opt.getText();
			// A null icon entry gives -1 here, so such an option skips the priority block and goes
			// to lastOptions.
			if (isValidIcon(icon) && actionsPriority.containsKey(key)){
				int pos = ((Integer)actionsPriority.get(key)).intValue();
				//Placing priority info - ignore all rest
				if (priorityOpts[pos]==null){
					if (!addedOptions.contains(name)){
						priorityOpts[pos] = new MenuItem( mapMenuLayer, icon, name, action); 
						addedOptions.addElement(name);
						priorityCount++;
					}
					continue;
				}
			}

			if (!addedOptions.contains(name)){
				if (isValidIcon(icon)){
					options.addElement(new MenuItem( mapMenuLayer, icon, name, action));
				}else{
					lastOptions.addElement(new MenuItem(mapMenuLayer,  -icon, name, action));
				}
				addedOptions.addElement(opt.getText());
			}
		}
		boolean addLastOptions = AppController.getInstance().getSession().getSettings().getBoolean("map.menu.settings", false);
		// Last options go after the normal ones, and only while this setting is on.
		if (addLastOptions && lastOptions.size()>0){
			for (Enumeration lastEnum = lastOptions.elements(); lastEnum.hasMoreElements();){
				options.addElement(lastEnum.nextElement());
			}

		}

		// Priority items come first, packed in position order with empty positions skipped,
		// followed by options, which by now include any last options.
		MenuItem[] result = new MenuItem[priorityCount+options.size()];
		int added = 0;
		for (int i=0; i<actionsPriority.size(); i++){
			if (priorityOpts[i]!=null){
				result[added++] = priorityOpts[i];
			}
		}
		MenuItem[] mapped = new MenuItem[options.size()];
		options.copyInto(mapped);
		System.arraycopy(mapped, 0, result, priorityCount, mapped.length);
		dirty = false;
		return result;
	}

	public void addOption(int option) {
		optionsByAction.put(new Integer(option), ListOptions.createOption(labelIds[option]));
		dirty = true;
	}

	public void removeOption(int option) {
		optionsByAction.remove( new Integer(option));
		dirty = true;
	}

	public Integer actionForKey(int code) {
		Integer key = new Integer(code);
		if (actionsByKey.containsKey(key)) {
			return (Integer)actionsByKey.get(key);
		}
		return null;
	}

	public boolean isDirty() {
		return dirty;
	}
}
