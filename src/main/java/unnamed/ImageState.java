/*
 * Text state that adds an image index, starting at -1, and an integer flag; setImage stores the
 * image with flag 0, and each set call ends by notifying listeners.
 */
package unnamed;

public class ImageState extends TextState {
   private int flag;
   private int image;

   public ImageState() {
      this.image = -1;
   }

   public int getImage() {
      return this.image;
   }

   public int getFlag() {
      return this.flag;
   }

   public void setImage(final int newImage) {
      setImageAndFlag(newImage, 0);
   }

   public void setImageAndFlag(final int newImage, final int newFlag) {
      boolean changed = true;
      
      if (this.flag != newFlag) {
         this.flag = newFlag;
         changed = true;
      }
      
      if (this.image != newImage) {
         this.image = newImage;
         changed = true;
      }
      
      if (changed) {
         notifyListeners();
      }
   }
}
