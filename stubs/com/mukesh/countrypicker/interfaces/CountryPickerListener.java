// Stand-in for the country picker library's CountryPickerListener (a library no registry serves): told which country
// the user tapped in CountryPicker.
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener
{
	void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
