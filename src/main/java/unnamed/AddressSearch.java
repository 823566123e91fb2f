/*
 * Resolves an Address interactively against route search results. selectAddress runs an
 * AddressQueryTask and branches on the returned network's road class code. It either reports a
 * no-match and reopens the editor, confirms a single final node, or lets the user walk the
 * RouteNode tree level by level through choice dialogs. The walk shares mutable state: the current
 * node, the last match, the task to run next, and the done and moreRequested flags. navigateLevel,
 * showOptions and backOneLevel move node. refineQuery and requestMore replace the pending task,
 * which the outer loop then runs. commitAddress writes the chosen node into the query and ends the
 * search.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public class AddressSearch {
    /**
     * The address being resolved; it is edited in place, and on commit it is reset and refilled
     * from the chosen node.
     */
    private final Address query;
    /**
     * Current position in the result tree. Null means there is no position, which sends
     * selectAddress back to editing or re-querying.
     */
    private RouteNode node;
    private RouteNetwork match;
    /**
     * Task the outer loop runs on every pass; refineQuery and requestMore take effect only by
     * replacing it.
     */
    private AddressQueryTask queryState;
    /**
     * Set only by commitAddress; selectAddress checks it after each pass.
     */
    private boolean done;
    /**
     * Set by requestMore at a type 1 node and cleared with every fresh query; while set, a
     * terminal type 11 leaf is refined instead of offered for confirmation.
     */
    private boolean moreRequested;
    private final GeoPoint currentLocation;
    private final UiController ui;

    public AddressSearch(UiController ui, Address validatedPoint) {
        this.query = validatedPoint;
        this.ui = ui;
        // Allocated once and refilled before each level, so distance labels reuse one point.
        this.currentLocation = new GeoPoint();
    }

    /*
     * Prompts user for address selection.
     */
    public boolean selectAddress(String caption) {
        // The city id is saved and cleared so the first query runs without it; cases 1 to 4 later
        // restore it to try a direct pick near that city.
        int cityID = query.getCityId();
        query.setCityId(-1);
        // Labelled block so a cancelled editor can break out and make the method return false.
        generalQuery: {
            queryState = new AddressQueryTask(query);
            AddressEditor addressEditor = new AddressEditor(ui);
            while (true) {
                boolean unmatched = false;
                boolean streetSpecified = hasStreet(query);
                if (queryState == null) {
                    navigateLevel(streetSpecified);
                } else {
                    // If the job run reports failure, the whole selection is abandoned with false.
                    if (!ui.runJobById(556, queryState))
                    {
                        return false;
                    }
                    match = queryState.getResult();
                    short type = match.getRoadClass();
                    switch (type) {
                        // These negative codes are turned into error messages by messageIdForType;
                        // then the editor is reopened. Cancel exits with false; otherwise
                        // unmatched makes the loop re-query with the edited address.
                        case -13:
                        case -12:
                        case -11:
                        case -1:
                            showUnmatchedError(messageIdForType(type));
                            if (!addressEditor.editAddress(caption,
                                    query))
                            {
                                break generalQuery;
                            }
                            unmatched = true;
                            break;
                        case 0:
                            // A single final node is confirmed directly, and the answer is the
                            // result; confirmNode has already written the node into query on yes.
                            return confirmNode(match.getFinalNodes()[0]);
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // With a saved city id, the query is first matched to a node near that
                            // city. If that node is missing or the user declines it, the id is
                            // cleared again and the tree walk starts as usual.
                            if (cityID != -1) {
                                query.setCityId(cityID);
                                node = match.findNodeNear(query,
                                        streetSpecified);
                                if (node == null
                                        || !confirmNode(node))
                                {
                                    query.setCityId(-1);
                                    node = null;
                                } else {
                                    commitAddress();
                                    return true;
                                }
                            }
                            // After a re-query, the user's previous place is mapped into the new
                            // tree; the root is used when there was no place or no equivalent.
                            if (node != null) {
                                node = match.findEquivalentNode(node);
                            }
                            if (node == null) {
                                node = match.getRootNode();
                            }
                            navigateLevel(streetSpecified);
                            break;
                        default:
                            // Any other code only shows an error with the network's name; node
                            // stays as it was, so a null node leads to the editor below.
                            showError(match.getName());
                            break;
                    }
                }
                // navigateLevel or a confirmation may have committed during this pass.
                if (this.done) {
                    return true;
                }
                // There is no tree position and no editor was shown yet this pass, so the editor
                // opens; cancel returns false, otherwise the next pass runs a fresh query.
                if (node == null && !unmatched) {
                    if (!addressEditor.editAddress(caption,
                            query))
                    {
                        break generalQuery;
                    }
                    node = null;
                    moreRequested = false;
                    queryState = new AddressQueryTask(query);
                } else if (node == null && unmatched) {
                    node = null;
                    moreRequested = false;
                    queryState = new AddressQueryTask(query);
                }
            }
        }
        return false;
    }

    /*
     * Shows available options at current search level.
     */
    private void navigateLevel(boolean streetSpecified) {
        // Each pass acts on node's type by committing, backtracking, or refining. It returns when
        // the outer loop must act (new query, commit, or node null). Otherwise it shows the
        // choices and repeats while showOptions reports that node moved.
        do {
            // The location is refreshed per level so distance suffixes in the list are current.
            AppController.getInstance().getNavigationLayer().getCurrentLocation(currentLocation);
            switch (node.getType()) {
                case 0:
                    break;
                case 1:
                    if (node.getChildCount() == 0) {
                        // A leaf with no children at type 1: error 64, then one level up.
                        // backOneLevel true means it climbed past the root, so control goes back
                        // to selectAddress with node null.
                        if (node.isTerminal()) {
                            showUnmatchedError(64);
                            if (backOneLevel()) {
                                return;
                            }
                            break;
                        } else {
                            // Not terminal: a narrower query built from this node is left for the
                            // outer loop to run.
                            refineQuery();
                            return;
                        }
                    }
                    break;
                case 11:
                    if (node.getChildCount() == 0) {
                        // Without a typed street, reaching this level is enough and the address is
                        // committed without asking.
                        if (!streetSpecified) {
                            commitAddress();
                            return;
                        }
                        // Skipped after a requestMore, so the user refines rather than confirms.
                        if (node.isTerminal() && !moreRequested) {
                            if (confirmMessage(859)) {
                                commitAddress();
                                return;
                            }
                            if (backOneLevel()) {
                                return;
                            }
                            break;
                        } else {
                            refineQuery();
                            return;
                        }
                    }
                    break;
                case 12:
                    // Type 12 always asks message 858 before committing; a no moves back one
                    // level.
                    if (confirmMessage(858)) {
                        commitAddress();
                        return;
                    }
                    if (backOneLevel()) {
                        return;
                    }
                    break;
                case 13:
                    if (node.getChildCount() == 0) {
                        if (node.isTerminal()) {
                            // confirmNode writes the node into query on yes; commitAddress then
                            // resets the query and writes it again.
                            if (!confirmNode(node)) {
                                if (backOneLevel()) {
                                    return;
                                }
                                break;
                            } else {
                                commitAddress();
                                return;
                            }
                        } else {
                            refineQuery();
                            return;
                        }
                    }
                    break;
                case 14:
                case 15:
                    if (!confirmNode(node)) {
                        if (backOneLevel()) {
                            return;
                        }
                        break;
                    } else {
                        commitAddress();
                        return;
                    }
                default:
                    // Unlisted types are passed through by climbing to the parent.
                    node = node.getParent();
                    break;
            }
        } while (!showOptions(streetSpecified));
    }

    /*
     * Requests confirmation of the prompted message.
     */
    private boolean confirmMessage(int messageId) {
        // The dialog text is the message, message 832, a blank line, then the node label with its
        // ancestors; the title is empty.
        StringBuffer sb = new StringBuffer(
                Messages.get(messageId));
        sb.append(Messages.get(832)).append('\n').append('\n');
        return ui.showYesNo("", appendNodeLabel(sb, node).toString());
    }

    /*
     * Requests user's choice from available options.
     */
    private boolean showOptions(boolean streetSpecified) {
        // Returns true when the caller must stop: a new query, a reset to editing, a commit, or a
        // climb past the root. Returns false when node now points at another node to process.
        RouteNode[] children = childrenOf(node);
        boolean chooseCities = node.getType() == 1;
        boolean chooseRoutes = node.getType() == 11
                || node.getType() == 13;
        boolean nextAvailable = hasMoreChoices(children);
        // A lone child with nothing more to load is entered without showing a dialog.
        if (children.length == 1 && !nextAvailable) {
            node = children[0];
            return false;
        }
        // Two extra slots at the end hold the "more results" and "update address" entries.
        ListEntry[] options = new ListEntry[children.length
                + (nextAvailable ? 2 : 0)];
        String[] cityLabels = null;
        if (chooseCities) {
            cityLabels = buildCityLabels(children);
        }
        for (int i = 0; i < children.length; i++) {
            StringBuffer optionLabel = new StringBuffer();
            RouteNode child = children[i];
            if (chooseCities) {
                // Cities whose label stayed null in buildCityLabels fall back to the node's
                // toString.
                if (cityLabels[i] == null) {
                    optionLabel.append(child);
                } else {
                    optionLabel.append(cityLabels[i]);
                }
            } else if (chooseRoutes) {
                appendShortLabel(optionLabel, child);
            } else {
                optionLabel.append(child.getName());
            }
            if (this.currentLocation.isValid()
                    && child.getCoordinate() != null)
            {
                // The distance is scaled by 1000 and truncated, e.g. 1.2345 becomes 1234, and
                // shown in brackets with message 497.
                int distanceMeters = (int) (1000.0 * GeoMath.distance(
                        currentLocation, child.getCoordinate()));
                PointDescriptions.appendDistance(optionLabel.append(' ').append('('),
                        distanceMeters).append(' ').append(
                        Messages.get(497).trim()).append(')').toString();
            }
            // A '>' marks children whose own choice list has more than one entry.
            if (childrenOf(child).length > 1) {
                optionLabel.append(' ').append('>');
            }
            String s = optionLabel.toString();
            UiController controller = this.ui;
            options[i] = ListOptions.createOption(s, child, new IconItem(
                    controller, chooseRoutes ? 0 : 9), null, null);
        }
        ListEntry moreResultsOption = null;
        ListEntry updateAddressOption = null;
        if (nextAvailable) {
            moreResultsOption = ListOptions.createOption('['
                    + Messages.get(366).trim() + ']');
            options[options.length - 2] = moreResultsOption;
            updateAddressOption = ListOptions.createOption('['
                    + Messages.get(860).trim() + ']');
            options[options.length - 1] = updateAddressOption;
        }
        Vector additionalActions = new Vector();
        Command detailsCmd = new Command(Messages.get(834),
                Command.ITEM, 1);
        Command chooseOnlyCityCmd = new Command(Messages.get(837),
                Command.ITEM, 1);
        Command nextCmd = new Command(Messages.get(366),
                Command.ITEM, 1);
        // Details apply only at type 1. Choosing only the city is offered when cities are listed
        // and a street was given, so the user can commit without a street match.
        if (node.getType() == 1) {
            additionalActions.addElement(detailsCmd);
        }
        if (chooseCities && streetSpecified) {
            additionalActions.addElement(chooseOnlyCityCmd);
        }
        if (nextAvailable) {
            additionalActions.addElement(nextCmd);
        }
        Command[] additionalCommands = null;
        if (!additionalActions.isEmpty()) {
            additionalCommands = new Command[additionalActions.size()];
            additionalActions.copyInto(additionalCommands);
        }
        ViewHolder dialog = this.ui.showChoiceWithCommands(appendBreadcrumb(
                new StringBuffer(), node, true).toString(), options,
                additionalCommands);
        OptionCommand result;
        // The details command shows info and rereads the same dialog, so the list stays open. A
        // null option is treated as going back.
        while (true) {
            result = dialog.getSource();
            if (result.option == null) {
                return backOneLevel();
            }
            if (result.command != detailsCmd) {
                break;
            }
            StringBuffer details = new StringBuffer();
            RouteNode selectedNode = (RouteNode) result.option.getValue();
            if (chooseRoutes) {
                appendShortLabel(details, selectedNode);
            } else {
                appendNodeLabel(details, selectedNode);
            }
            this.ui.showInfo(details.toString());
        }
        if (result.option == moreResultsOption) {
            requestMore();
            return true;
        }
        // Clearing node sends selectAddress back to the address editor.
        if (result.option == updateAddressOption) {
            node = null;
            return true;
        }
        // Commits the highlighted city directly, skipping the street levels below it.
        if (result.command == chooseOnlyCityCmd) {
            node = (RouteNode) result.option.getValue();
            commitAddress();
            return true;
        }
        if (result.command == nextCmd) {
            requestMore();
            return true;
        }
        // A plain pick descends; false makes navigateLevel process the child.
        node = (RouteNode) result.option.getValue();
        return false;
    }

    private boolean confirmNode(RouteNode node) {
        String streetInfo = "";
        // A roundabout node with a typed street gets an extra line: message 859 for type 11,
        // otherwise 858.
        if (node.isRoundabout() && hasStreet(query)) {
            if (node.getType() == 11) {
                streetInfo = Messages.get(859);
            } else {
                streetInfo = Messages.get(858);
            }
        }
        boolean dialogResult = this.ui.showYesNo(Messages.get(71),
                appendFullAddress(new StringBuffer(), node).append('\n').append(
                        streetInfo).toString());
        // Only on yes is the node written into query and the city preference saved.
        if (dialogResult) {
            node.addToPoint(query);
            AddressEditor.saveCityPreference(query);
        }
        return dialogResult;
    }

    /**
     * Only the four error codes of selectAddress reach here; any other code yields -1.
     */
    private int messageIdForType(short type) {
        if (type == -1) {
            return 81;
        }
        if (type == -11) {
            return 64;
        }
        if (type == -12) {
            return 767;
        }
        if (type == -13) {
            return 79;
        }
        return -1;
    }

    private void refineQuery() {
        // Reuses the current task's query, narrowed to node and the typed street, so the next
        // outer pass searches below this level.
        RouteQuery addressQuery = queryState.getQuery();
        addressQuery.parseNodes(node);
        addressQuery.setRouteName(query.getStreet());
        queryState = new AddressQueryTask(addressQuery);
        moreRequested = false;
    }

    private void requestMore() {
        RouteQuery addressQuery = queryState.getQuery();
        // Like refineQuery but marked global. At a type 1 node the route name is dropped and
        // moreRequested set, so a later terminal type 11 leaf is not auto-confirmed.
        addressQuery.parseNodes(node);
        if (node.getType() == 1) {
            addressQuery.setRouteName("");
            moreRequested = true;
        }
        addressQuery.setGlobal(true);
        queryState = new AddressQueryTask(addressQuery);
    }

    private void commitAddress() {
        // The name survives reset; every other field comes from the chosen node.
        String name = query.getName();
        query.reset();
        query.setName(name);
        node.addToPoint(query);
        AddressEditor.saveCityPreference(query);
        done = true;
    }

    /**
     * Recurses to the root first, so parts appear top-down, e.g. the city line, then the next
     * level's line. The parent chain must reach a type 1 node, where recursion stops. At type 14 a
     * name of "0" is left out, and unlisted types add nothing of their own.
     */
    private static StringBuffer appendFullAddress(StringBuffer sb, RouteNode node) {
        switch (node.getType()) {
            case 1:
                return sb.append(Messages.get(84)).append(node.getName());
            case 11:
            case 12:
                appendFullAddress(sb, node.getParent()).append('\n').append(
                        Messages.get(65));
                return appendNodeLabel(sb, node);
            case 13:
                return appendFullAddress(sb, node.getParent()).append('\n').append(
                        Messages.get(769)).append(node.getName());
            case 14:
                appendFullAddress(sb, node.getParent()).append(' ');
                if (!"0".equals(node.getName())) {
                    sb.append(node.getName());
                }
                return sb;
            case 15:
                return appendFullAddress(sb, node.getParent()).append('/').append(
                        node.getName());
            default:
                return appendFullAddress(sb, node.getParent());
        }
    }

    /**
     * Names that are unique in the list are used as they are. Each first occurrence of a repeated
     * name has its whole group labelled at once by disambiguateLabels, and later group members are
     * skipped because their slot is already filled.
     */
    private static String[] buildCityLabels(RouteNode[] cities) {
        String[] result = new String[cities.length];
        for (int i = 0; i < cities.length; i++) {
            if (result[i] == null) {
                RouteNode city = cities[i];
                String name = city.getName();
                Vector sameIndices = new Vector();
                for (int j = i + 1; j < cities.length; j++) {
                    RouteNode otherCity = cities[j];
                    if (otherCity.getName().equals(name)) {
                        sameIndices.addElement(new Integer(j));
                    }
                }
                if (!sameIndices.isEmpty()) {
                    disambiguateLabels(cities, result, i, name, sameIndices);
                } else {
                    result[i] = name.toString();
                }
            }
        }
        return result;
    }

    /**
     * The group is the later duplicate indices plus i, appended last. Each round compares the
     * group's current nodes by parent. An unlabelled node sharing a parent with another member is
     * labelled: name, a comma, the parent's path below type 1, then its own name text and name;
     * the members sharing that parent get the same treatment. The group then moves up one level,
     * so nodes with unshared parents are compared again at the next level.
     */
    private static void disambiguateLabels(RouteNode[] cities,
            String[] result, int i, String name, Vector sameIndices)
    {
        sameIndices.addElement(new Integer(i));
        int size = sameIndices.size();
        RouteNode[] sameCities = new RouteNode[size];
        int[] sameCitiesIndices = new int[size];
        int next = 0;
        Enumeration e = sameIndices.elements();
        while (e.hasMoreElements()) {
            int index = ((Integer) e.nextElement()).intValue();
            sameCities[next] = cities[index];
            sameCitiesIndices[next] = index;
            next++;
        }
        boolean finishSearch = false;
        RouteNode[] parents = new RouteNode[sameCities.length];
        // Stops when every member already had a label at the start of a round, or when the first
        // member is type 1; members never labelled stay null.
        while (!finishSearch) {
            finishSearch = true;
            if (sameCities[0].getType() == 1) {
                break;
            }
            for (int j = 0; j < sameCities.length; j++) {
                parents[j] = sameCities[j].getParent();
            }
            for (int j = 0; j < sameCities.length; j++) {
                RouteNode node = sameCities[j];
                RouteNode parent = parents[j];
                int index = sameCitiesIndices[j];
                if (result[index] == null) {
                    finishSearch = false;
                    boolean foundSameParent = false;
                    StringBuffer label = new StringBuffer(name);
                    for (int k = 0; k < sameCities.length; k++) {
                        if (k != j) {
                            RouteNode otherNode = sameCities[k];
                            RouteNode otherParent = parents[k];
                            if (parent == otherParent) {
                                if (foundSameParent) {
                                    if (result[sameCitiesIndices[k]] == null) {
                                        result[sameCitiesIndices[k]] = new StringBuffer(
                                                label.toString()).append(
                                                ' ').append(
                                                otherNode.getNameText()).append(
                                                ' ').append(
                                                otherNode.getName()).toString();
                                    }
                                } else {
                                    foundSameParent = true;
                                    Vector ancestors = new Vector();
                                    RouteNode ancestor;
                                    for (ancestor = parent; ancestor.getType() != 1;
                                            ancestor = ancestor.getParent())
                                    {
                                        ancestors.insertElementAt(ancestor, 0);
                                    }
                                    label.append(',');
                                    Enumeration e1 = ancestors.elements();
                                    while (e1.hasMoreElements()) {
                                        ancestor = (RouteNode) e1.nextElement();
                                        label.append(' ').append(
                                                ancestor.getNameText()).append(
                                                ' ').append(
                                                ancestor.getName());
                                    }
                                    if (result[sameCitiesIndices[k]] == null) {
                                        result[sameCitiesIndices[k]] = new StringBuffer(
                                                label.toString()).append(
                                                ' ').append(
                                                otherNode.getNameText()).append(
                                                ' ').append(
                                                otherNode.getName()).toString();
                                    }
                                    result[index] = new StringBuffer(label.toString()).append(
                                            ' ').append(node.getNameText()).append(
                                            ' ').append(
                                            node.getName()).toString();
                                }
                            }
                        }
                    }
                }
            }
            // Replaces each member by its parent so the next round works one level higher.
            System.arraycopy(parents, 0, sameCities, 0, parents.length);
        }
    }

    /**
     * At type 1, whether more can be loaded depends on the match's navigable flag; elsewhere it
     * depends on whether the node is non-terminal.
     */
    private boolean hasMoreChoices(RouteNode[] children) {
        if (node.getType() == 1) {
            return !match.isNavigable();
        }
        return !node.isTerminal();
    }

    /**
     * A type 1 node lists the matching nodes found deeper in its subtree instead of its direct
     * children.
     */
    private static RouteNode[] childrenOf(RouteNode node) {
        boolean chooseCities = node.getType() == 1;
        if (chooseCities) {
            return collectCities(node);
        }
        return node.getChildren();
    }

    /**
     * Climbs at least once, skipping types 2 to 10 and any level showOptions would auto-enter (one
     * child, nothing more), so the user does not land straight back on the same list. Returns true
     * only when it climbs past the root and node becomes null.
     */
    private boolean backOneLevel() {
        do {
            node = node.getParent();
            if (node == null) {
                return true;
            }
        } while ((node.getType() > 1 && node.getType() < 11)
                || (childrenOf(node).length == 1 && !hasMoreChoices(childrenOf(node))));
        return false;
    }

    /*
     * Appends the node name followed by its ancestors below the city level.
     */
    private static StringBuffer appendNodeLabel(StringBuffer sb, RouteNode node) {
        // Types 1, 13 and 15 give just the name. Types 11 and 12 give the name, then each ancestor
        // below type 1 from the outermost down, e.g. "Name, text A, text B". Other types append
        // nothing.
        switch (node.getType()) {
            case 1:
            case 13:
            case 15:
                sb.append(node.getName());
                break;
            case 11:
            case 12:
                Vector ancestors = new Vector();
                for (sb.append(node.getName()), node = node.getParent(); node.getType() != 1;
                        node = node.getParent())
                {
                    ancestors.insertElementAt(node, 0);
                }
                Enumeration e = ancestors.elements();
                while (e.hasMoreElements()) {
                    RouteNode ancestor = (RouteNode) e.nextElement();
                    sb.append(", ").append(ancestor.getNameText()).append(
                            ' ').append(ancestor.getName());
                }
                break;
        }
        return sb;
    }

    private static StringBuffer appendShortLabel(StringBuffer sb, RouteNode node)
    {
        // With exactly one child, that child completes the label: "name/child" for type 15,
        // otherwise the name plus the child's trimmed name unless it is "0" or empty, e.g. "Main
        // 5".
        if (node.getChildCount() == 0 || node.getChildCount() > 1) {
            sb.append(node.getName());
        } else {
            RouteNode child = node.getChild(0);
            if (child.getType() == 15) {
                sb.append(node.getName()).append('/').append(
                        child.getName());
            } else {
                sb.append(node.getName());
                String building = child.getName().trim();
                if (!"0".equals(building) && !"".equals(building)) {
                    sb.append(' ').append(building);
                }
            }
        }
        return sb;
    }

    /*
     * Appends the breadcrumb path of the node used as the dialog title.
     */
    private static StringBuffer appendBreadcrumb(StringBuffer sb, RouteNode node,
            boolean start)
    {
        // Built from the root down. start is true only for the listed node, which adds a trailing
        // prompt for the level being chosen (messages 64, 767 or 79). Type 13 replaces the whole
        // path with message 831, and other types pass start through to the parent.
        switch (node.getType()) {
            case 0:
                return sb.append(Messages.get(81));
            case 1:
                sb.append(node.getName());
                if (start) {
                    sb.append('>').append(Messages.get(64));
                }
                return sb;
            case 11:
            case 12:
                appendBreadcrumb(sb, node.getParent(), false).append(
                        '>').append(node.getName());
                if (start) {
                    sb.append('>').append(Messages.get(767));
                }
                return sb;
            case 13:
                return sb.append(Messages.get(831));
            case 15:
                appendBreadcrumb(sb, node.getParent(), false).append(
                        '>').append(node.getName());
                if (start) {
                    sb.append('/').append(Messages.get(79));
                }
                return sb;
            default:
                return appendBreadcrumb(sb, node.getParent(), start);
        }
    }

    /*
     * Extracts array of deep stored city nodes.
     */
    private static RouteNode[] collectCities(RouteNode node) {
        Vector result = new Vector();
        collectCityNodes(node, result);
        RouteNode[] nodes = new RouteNode[result.size()];
        result.copyInto(nodes);
        return nodes;
    }

    /**
     * Depth-first, in child order. Descent stops at the first roundabout node on each branch, so
     * roundabout nodes nested under it are not collected; the start node itself is included if it
     * qualifies.
     */
    private static void collectCityNodes(RouteNode node, Vector cityNodes) {
        if (node.isRoundabout()) {
            cityNodes.addElement(node);
        } else {
            for (int i = 0; i < node.getChildCount(); i++) {
                collectCityNodes(node.getChild(i), cityNodes);
            }
        }
    }

    /*
     * True when query has a non-blank street.
     */
    private static boolean hasStreet(Address addressQuery) {
        // Null, empty and whitespace-only streets all count as no street.
        String street = addressQuery.getStreet();
        return street != null && street.trim().length() > 0;
    }

    private void showError(String fieldTypeMessage) {
        ui.showInfo(Messages.get(855) + fieldTypeMessage);
    }

    private void showUnmatchedError(int unmatchedLevelNameId) {
        showError(Messages.get(unmatchedLevelNameId));
    }
}
