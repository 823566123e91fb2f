/*
 * Holds a form id and an array of PropertyValue editors, and moves both to and from a PropertyBag
 * through onResult. With load true it reads the "form.id" and "editors" keys; with load false it
 * writes the same keys back. The bag constructor and fromProperties both load, so the bag they get
 * must already hold both keys.
 */
package unnamed;

/**
 * A container for a collection of editors.
 */
public class EditorForm implements ResultCallback {
	private String formId;
	private PropertyValue[] editors;

	public EditorForm() {
		formId="";
		editors=new PropertyValue[0];
	}

	public EditorForm(PropertyBag editorProperties) {
		onResult(editorProperties, true);
	}

	public PropertyValue[] getEditors() {
		return editors;
	}

	public void onResult(PropertyBag container, boolean load) {
		if(load) {
			formId = container.getString("form.id");
			// Each array element is cast to PropertyBag, so an element of any other type throws
			// ClassCastException.
			ResourceLoader[] values = container.getObjectArray("editors");
			editors = new PropertyValue[values.length];
			for(int i=0;i<values.length;i++) {
				editors[i] = new PropertyValue((PropertyBag)values[i]);
			}
		} else {
			// Saving rebuilds the array from each editor's own bag, in loaded order.
			PropertyBag[] values = new PropertyBag[editors.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = editors[i].getProperties();
			}
			container.put("form.id", formId);
			container.put("editors", values);
		}
	}

	public String getFormId() {return formId;}

	public boolean isEmpty() {
		return editors.length==0;
	}

	public String toString() {return super.toString();}

	public static EditorForm[] fromProperties(PropertyBag[] editorProperties) {
		EditorForm[] forms = new EditorForm[editorProperties.length];
		for(int i=0;i<editorProperties.length;i++){
			forms[i] = new EditorForm(editorProperties[i]);
		}
		return forms;
	}
}
