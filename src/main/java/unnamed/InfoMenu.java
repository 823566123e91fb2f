package unnamed;

import javax.microedition.lcdui.Command;

/**
 * "My points": lists the user's points (PointStore), opens the point menu of the chosen one, deletes
 * points, and synchronises them with the server (PointsSync).
 */
public class InfoMenu extends BaseScreen2 {

    public InfoMenu(AppController context) {
        super(context);
    }

    public void refresh() {
        Command deleteCommand = new Command(Messages.get(891), Command.ITEM, 1);
        Command syncCommand = new Command(Messages.get(602), Command.ITEM, 2);
        PointStore store = context.getSession().getContactStore();
        int selectedIdx = 0;
        while (true) {
            MapPoint[] points = store.getPoints(false);
            ListEntry[] options = new PointOptionBuilder(timer, context.getSession().getRouteStore())
                    .buildOptions(points, false);
            ViewHolder dialog = timer.showChoiceWithCommands(Messages.get(368), options,
                    new Command[] { deleteCommand, syncCommand });
            dialog.setIndex(selectedIdx);
            OptionCommand selected = dialog.getSource();
            if (selected.command == syncCommand) {
                if (!timer.runJobById(602, new PointsSync())) {
                    timer.showErrorById(652);
                }
                continue;
            }
            if (selected.option == null) {
                return;
            }
            selectedIdx = selected.index;
            MapPoint point = (MapPoint) selected.option.getValue();
            if (selected.command == deleteCommand) {
                store.removePoint(point);
                try {
                    store.save();
                } catch (WrappedIOException e) {
                    timer.showErrorById(162);
                }
            } else {
                new PointActionMenu(context).showPointMenu(point, false);
            }
        }
    }
}
