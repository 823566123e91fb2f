package unnamed;

public class AppException4 extends Exception {
   public AppException4() {
   }

   public AppException4(final String message) {
      super(message);
   }
}
