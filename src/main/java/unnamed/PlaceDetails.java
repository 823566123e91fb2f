/*
 * Holds the details of one place as a TextState whose listeners hear about changes: name, contact
 * strings, category and subcategory numbers, packed item texts and an image. Every setter except
 * setName calls notifyListeners after storing its value. The byte-based setters decode their input
 * and store null when decoding fails.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class PlaceDetails extends TextState {
	private PackedText items[];
	private String name;
	private String hours;
	private String address;
	private String website;
	private String phone;
	private String summary;

	/**
	 * Both stay -1 until a setter assigns them.
	 */
	private int category = -1;
	private int subcategory = -1;

	private Image image;

	public int getCategory() {
		return category;
	}

	public int getSubcategory() {
		return subcategory;
	}

	public String getName() {
		return name;
	}

	public String getWebsite() {
		return website;
	}

	public String getPhone() {
		return phone;
	}

	public PackedText[] getItems() {
		return items;
	}

	public String getHours() {
		return hours;
	}

	public String getAddress() {
		return address;
	}

	public Image getImage() {
		return image;
	}

	public String getSummary() {
		return summary;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWebsite(String webPage) {
		this.website = webPage;
		notifyListeners();
	}

	public void setPhone(String phone) {
		this.phone = phone;
		notifyListeners();
	}

	public void setHours(String hours) {
		this.hours = hours;
		notifyListeners();
	}

	public void setAddress(String address) {
		this.address = address;
		notifyListeners();
	}

	public void setCategory(int categoryId) {
		this.category = categoryId;
		notifyListeners();
	}

	public void setSubcategory(int subcategoryId) {
		this.subcategory = subcategoryId;
		notifyListeners();
	}

	public void setItems(byte icons[]) {
		if (icons != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(icons);
				// The stream holds a count and then that many PackedText records; items is
				// replaced only after all of them are read, so a read failure leaves null rather
				// than a partial array.
				int count = DataStreams.readInt(bais);

				PackedText result[] = new PackedText[count];
				for (int index = 0; index < count; ++index)
					result[index] = PackedText.read(bais);

				this.items = result;
			}
			catch (IOException e) {
				this.items = null;
			}
		}
		else this.items = null;

		notifyListeners();
	}

	/**
	 * A null argument leaves the current image unchanged, but listeners are still notified.
	 */
	public void setImage(byte imageData[]) {
		if (imageData != null) {
			try {
				this.image =
					Image.createImage(imageData, 0, imageData.length);
			}
			catch (Exception e) {
				this.image = null;
			}
		}

		notifyListeners();
	}

	public void setImage(Image bestEffort) {
		this.image = bestEffort;
		notifyListeners();
	}
}
