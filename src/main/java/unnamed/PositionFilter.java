package unnamed;

/**
 * Tells a {@link PositionBatcher} whether the buffered positions may be reported to the server now.
 */
public interface PositionFilter {

  boolean accepts();
}
