package unnamed;

/**
 * The Interface TitleListener.
 */
public interface TitleListener extends ValueChangeListener {

   /**
    * Sets the title.
    * 
    * @param title
    *           the title
    */
   public void setTitle(String title);

   /**
    * Sets the subtitle.
    * 
    * @param subtitle
    *           the subtitle
    */
   public void setSubtitle(String subtitle);

   /**
    * Clear.
    */
   public void clear();
}
