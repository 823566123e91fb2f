/*
 * Observable model holding the left, centre and right soft-key commands. Each setter stores and
 * notifies only when the new command differs from the current one by reference and by equals, so
 * repeating the same command triggers no notification.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class SoftKeys extends ObservableModel
{
    private Command leftCommand;
    private Command centerCommand;
    private Command rightCommand;

    public Command getLeftCommand()
    {
        return this.leftCommand;
    }

    public void setLeftCommand(Command left)
    {
        // Setting null over null is a no-op, while setting null over a command notifies.
        if (left != this.leftCommand
            && (left == null || !left.equals(this.leftCommand)))
        {
            this.leftCommand = left;
            this.notifyListeners();
        }
    }

    public Command getCenterCommand()
    {
        return this.centerCommand;
    }

    public void setCenterCommand(Command center)
    {
        if (center != this.centerCommand
            && (center == null || !center.equals(this.centerCommand)))
        {
            this.centerCommand = center;
            this.notifyListeners();
        }
    }

    public Command getRightCommand()
    {
        return this.rightCommand;
    }

    public void setRightCommand(Command right)
    {
        if (right != this.rightCommand
            && (right == null || !right.equals(this.rightCommand)))
        {
            this.rightCommand = right;
            this.notifyListeners();
        }
    }
}
