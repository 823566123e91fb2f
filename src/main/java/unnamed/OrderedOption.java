/*
 * Pairs a list entry with its index and an order; overlaps holds whenever this order is not
 * greater than the other option's order.
 */
package unnamed;

class OrderedOption implements Overlappable {

	public final ListEntry option;

	public final int index;

	private final int order;

	public OrderedOption(ListEntry option, int index, int order) {
		this.option = option;
		this.index = index;
		this.order = order;
	}

	public boolean overlaps(Overlappable other) {
		OrderedOption o = (OrderedOption) other;
		return order <= o.order;
	}

}
