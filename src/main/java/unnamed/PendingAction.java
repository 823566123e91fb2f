package unnamed;

class PendingAction {
   final int actionId;
   final int firstArg;
   final String text;
   
   /**
    * Kept but never read here.
    */
   private final TextEventQueue owner;
   
   /** Creates a new action event with the given id and arguments */
   public PendingAction(final TextEventQueue outer, final int actionID, final int firstArgument, 
                         final String pendingText)
   {
      this.owner = outer;
      // All fields are final, so the action cannot change once queued.
      this.actionId = actionID;
      this.firstArg = firstArgument;
      this.text = pendingText;
   }
}
