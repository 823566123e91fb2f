/*
 * Drives the dialogs that match a user's point of interest against server data and edit its
 * details. validatePoint runs a route request around the map position and offers the matching
 * entries. On a pick it copies the chosen entry's fields into the point; when nothing is picked it
 * falls back to editPoint and retries with the edited values. editPoint first asks for a category
 * through chooseCategory and chooseSubCategory, which also set the subcategory selection on the
 * route store, then shows a property form and writes back each active field. The last city and the
 * default country are kept in the user points registry.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class PoiEditor {

	private final UiController dialogHost;
	private final AppController context;

	private final PointOptionBuilder optionBuilder;

	public PoiEditor(final AppController context) {
		this.dialogHost = context.getUi();
		this.context = context;

		optionBuilder = new PointOptionBuilder(dialogHost, context.getSession().getRouteStore());
	}

	/** @return true when POI registered, false otherwise */
	boolean validatePoint(
			final String headline, 
			final PoiPoint validatedPoint) {
		// A copy of the current map position, taken once and reused for every retry of the
		// request.
		final MapPoint position = new MapPoint(context
				.getMapModel().getPosition());
		final SettingsStore registry = 
			context.getSession().getUserPointsRegistry();
		
		while (true) {
			// Country is filled from the registry only when it is missing, so an edited country
			// survives later rounds.
			if (validatedPoint.getCountry() == null) {
				validatedPoint.setCountry(loadCountry(registry));
			}
			
			final RouteRequest job = new RouteRequest(
					validatedPoint, 
					position);
			
			// A failed or cancelled job ends validation at once with false, without offering the
			// edit form.
			if (dialogHost.runJobById(
					856, 
					job)) {
				final MapPoint[] points = 
					job.getRoutePoints();
				final int[] distances = 
					job.getRouteIndices();
				
				final ListEntry[] options = 
					optionBuilder.buildDistanceOptions(
							points, 
							distances);
				
				// With no matching entries a help dialog is shown, and control drops to the edit
				// step below.
				if (options.length == 0) {
					final TextBase helpDialog = 
						dialogHost.getDialogFactory().createDialogById(
								847);
					helpDialog.show();
				} else {
					final PoiSelector pointSelector = 
						new PoiSelector(context);
					final ViewHolder poiSelectionDialog = 
						dialogHost.showChoiceWithCommands(
								Messages.get(838),
								options, 
								new Command[0]);
					
					// Keeps reading picks from the same dialog until one resolves to a point or
					// the dialog returns no option.
					while (true) {
						final OptionCommand result = 
							poiSelectionDialog.getSource();
						final ListEntry option = 
							result.option;
						if (option == null) break;
						
						// A null result from select leaves the list up for another pick.
						final PoiPoint selectedPoint = pointSelector.select(
								(PoiPoint) option.getValue(),
								1);
						
						if (selectedPoint != null) {
							validatedPoint.setPoiName(selectedPoint.getPoiName());
							validatedPoint.setCategory(selectedPoint.getCategory());
							validatedPoint.setCategoryId(selectedPoint.getCategoryId());
							validatedPoint.setSubcategory(selectedPoint.getSubcategory());					
							validatedPoint.setSubcategoryId(selectedPoint.getSubcategoryId());
							validatedPoint.setCity(selectedPoint.getCity());
							validatedPoint.setStreet(selectedPoint.getStreet());
							validatedPoint.setHouseNumber(selectedPoint.getHouseNumber());
							validatedPoint.setPhoneNumber(selectedPoint.getPhoneNumber());					
							validatedPoint.setAreaPhoneNumber(selectedPoint.getAreaPhoneNumber());
							validatedPoint.setInformation(selectedPoint.getInformation());					
							validatedPoint.setOpeningHours(selectedPoint.getOpeningHours());	
							validatedPoint.setCountry(selectedPoint.getCountry());
							// Every detail field is overwritten with whatever the selected entry
							// holds, and setFrom then links the point to that entry.
							validatedPoint.setFrom(selectedPoint);

							saveCity(validatedPoint.getCity(), registry);				
							return true;
						}
					}
				}
			} else {
				return false;
			}
			
			// Cancelling the edit form ends the loop with false; saving it sends the edited point
			// through another round of the request.
			if (!editPoint(headline, validatedPoint)) {
				break;
			} // otherwise continue checking
		}
		
		return false;
	}

	/**
	 * This is a registry side effect.
	 * @return true when POI saved, false otherwise
	 */
	boolean editPoint(
			final String headline, 
			final PoiPoint point) {
		// Cancelling the category choice returns before the form is shown and before the registry
		// is read.
		if (!chooseCategory(point)) {
			return false;
		}
		
		final SettingsStore registry = context.getSession().getUserPointsRegistry();
		
		String country = point.getCountry();
		if(country == null || country.length() == 0) {
			country = loadCountry(registry);
		}
		final String category = point.getCategory();
		
		final StringFormItem categoryProp = new StringFormItem(
				835);
		final TextFieldItem nameProp = new TextFieldItem(
				850, 
				point.getPoiName(), 
				50);
		final TextFieldItem countryProp = new TextFieldItem(
				81, 
				country, 
				50);
		final TextFieldItem cityProp = new TextFieldItem(
				65, 
				point.getCity(), 
				50);
		final TextFieldItem streetProp = new TextFieldItem(
				769, 
				point.getStreet(), 
				50);
		final TextFieldItem phoneProp = new TextFieldItem(
				447, 
				point.getPhoneNumber(), 
				50);
		phoneProp.setConstraints(3);
		
		// The category row is shown only when a category is set.
		if (category != null && category.length() > 0) {
			categoryProp.setText(category);
		}
		
		final PropertyList props = new PropertyList();
		if (category != null && category.length() > 0) {
			props.add(categoryProp);
		}
		props.add(nameProp)
			.add(countryProp)
			.add(cityProp)
			.add(streetProp)
			.add(phoneProp);
		
		if(dialogHost.confirmProperties(headline, props)) {
			// Each active item writes its value back and clears the dirty flag; the category keeps
			// the name set while choosing, but its id is reset to -1.
			if (categoryProp.isActive()) {
				point.setCategory(category);
				point.setCategoryId(-1);
				point.setDirty(false);
			}
			
			if (nameProp.isActive()) {
				point.setPoiName(nameProp.getValue());
				point.setDirty(false);
			}
			
			if (countryProp.isActive()) {
				point.setCountry(countryProp.getValue());
				point.setDirty(false);
			}
			
			if (cityProp.isActive()) {
				point.setCity(cityProp.getValue());
				point.setDirty(false);
			}
			
			if (streetProp.isActive()) {
				point.setStreet(streetProp.getValue());
				point.setDirty(false);
			}
			
			if (phoneProp.isActive()) {
				point.setPhoneNumber(phoneProp.getValue());
				point.setDirty(false);
			}
			
			final String city = point.getCity();
			// Any city other than the empty string, null included, is saved as the registry's
			// remembered city.
			if (!"".equals(city)) {
				saveCity(city, registry);
			}

			return true;
		}

		// Cancelling the form also drops the subcategory selection made while choosing a category.
		context.getSession().getRouteStore().clearSelection();
		return false;
	}

	/**
	 * Both keys are written in one call; the id is always -1 because only the name is known here.
	 */
	private void saveCity(String city, final SettingsStore registry) {
		registry.setValues(
				new String[] {"user.my_city_name", "user.my_city_id"}, 
				new Object[] {city, new Long(-1L)});
	}

	/**
	 * Falls back to a trimmed localized default when the registry has no country.
	 */
	private static String loadCountry(final SettingsStore registry) {
		return registry.getString(
				"user.my_country_name", 
				Messages.get(839).trim());
	}

	private boolean chooseCategory(
			final PoiPoint point) {
		final PoiCategorySettings psc = 
			context.getSession().getRouteStore();
		DataRecord[] categories = psc.getCategories();
		// With nothing cached, categories and then subcategories are fetched. The second job runs
		// only if the first succeeds, and a failure of either shows an error and leaves the list
		// empty, so the method returns false.
		if (categories == null || categories.length == 0) {
			// downloading subcats too
			if (dialogHost.runJobById(
					118, 
					new PoiSyncTask())
					&& dialogHost.runJobById(
							118, 
							new SubCategoriesFetch())) {
				categories = psc.getCategories();
			} else {
				dialogHost.showErrorById(
						745);
			}
		}

		if (categories != null && categories.length != 0) {
			final ListEntry[] options = 
				new ListEntry[1 + categories.length];
			// Index 0 is an extra entry placed ahead of the categories, so category i sits at
			// option i + 1.
			options[0] = ListOptions.createOption(
					Messages.get(746));

			for (int i = 0; i < categories.length; ++i) {
				DataRecord poiCategory = categories[i];
				options[1 + i] = ListOptions.createOption(
						poiCategory.getName(), poiCategory);
			}

			final ViewHolder dialog = dialogHost.showChoice(
					Messages.get(455), 
					options);
			while(true) {
				final OptionCommand selectedOption = 
					dialog.getSource();
				final ListEntry option = selectedOption.option;
				if (option == null) break;

				// Picking the first entry sets an empty category and succeeds without a
				// subcategory.
				if (selectedOption.index == 0) {
					point.setCategory("");
					return true;
				}

				final DataRecord category = 
					(DataRecord) option.getValue();
				// Backing out of the subcategory list returns to this category list instead of
				// ending the choice.
				if (chooseSubCategory(point, psc, category)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean chooseSubCategory(final PoiPoint point,
			final PoiCategorySettings psc, final DataRecord category) {
		// Extra command that selects every subcategory of the category at once.
		final Command wholeCmd = new Command(Messages
				.get(659), Command.ITEM, 100);

		final StoredRecord[] subCategories = 
			category.getEntries();
		final ListEntry[] options = 
			new ListEntry[subCategories.length];
		for (int i = 0; i < options.length; ++i) {
			StoredRecord sc = subCategories[i];
			options[i] = ListOptions.createOption(sc.getName(), sc);
		}

		final OptionCommand selectedOption = dialogHost
				.showChoiceWithCommands(category.getName(),
						options,
						new Command[] { wholeCmd })
				.getSource();
		final ListEntry option = selectedOption.option;
		// The previous selection is cleared before the result is examined, so even a cancel leaves
		// nothing selected.
		psc.clearSelection();

		if (option == null) {
			return false;
		}

		point.setCategory(category.getName());
		point.setCategoryId(category.getCode());
			
		// The whole-category command selects each subcategory id but sets no subcategory name or
		// id on the point.
		if (selectedOption.command == wholeCmd) {
			for (int i = 0; i < subCategories.length; ++i) {
				psc.selectSubCategory(subCategories[i].getId());
			}
		} else {
			final StoredRecord sc = (StoredRecord) option.getValue();
			final int id = sc.getId();
			psc.selectSubCategory(id);
			point.setSubcategory(sc.getName());
			point.setSubcategoryId(id);
		}

		// A new selection clears the map overlays and removes the last search map; an I/O failure
		// there is ignored and does not undo the choice.
		final MapListStore staticMaps = context.getSession().getSearchStore();
		try {
			context.getMapController().clearAll();
			staticMaps.removeMap(staticMaps.getLastMapName());
		} catch (final WrappedIOException ignored) {
		}

		return true;
	}
}
