package unnamed;

/**
 * Group of radio buttons: holds the one selected.
 */
public final class ValueHolder
{
  RadioButton value;

  public RadioButton getValue()
  {
    return value;
  }
}
