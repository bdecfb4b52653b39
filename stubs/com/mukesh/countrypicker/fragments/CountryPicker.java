// Stand-in for the country picker library's CountryPicker (a library no registry serves): a real dialog, built in
// code, listing every country the JDK knows (English names) that has a dial code in libphonenumber, with a filter box;
// a tap tells the listener. There is no flag art, so every flag id is 0.
package com.mukesh.countrypicker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.mukesh.countrypicker.models.Country;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment
{
	static final String TITLE_KEY = "dialogTitle";

	private static List<Country> allCountries;

	private CountryPickerListener listener;
	private final List<Country> shownCountries = new ArrayList<Country>();
	private ArrayAdapter<String> adapter;

	public static CountryPicker newInstance(String dialogTitle)
	{
		CountryPicker picker = new CountryPicker();
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, dialogTitle);
		picker.setArguments(args);
		return picker;
	}

	public void setListener(CountryPickerListener listener)
	{
		this.listener = listener;
	}

	// The SIM's country, else the country of the app's configured locale; null when neither names a listed country.
	public Country getUserCountryInfo(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm.getSimCountryIso();

		if (iso == null || iso.isEmpty())
			iso = context.getResources().getConfiguration().locale.getCountry();

		for (Country c : AllCountries())
		{
			if (c.getCode().equalsIgnoreCase(iso))
				return c;
		}

		return null;
	}

	// Every JDK region with a dial code, sorted by English name; made once.
	static synchronized List<Country> AllCountries()
	{
		if (allCountries == null)
		{
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			List<Country> list = new ArrayList<Country>();

			for (String iso : Locale.getISOCountries())
			{
				int dialCode = phoneUtil.getCountryCodeForRegion(iso);
				if (dialCode == 0)
					continue;

				Country c = new Country();
				c.setName(new Locale("", iso).getDisplayCountry(Locale.ENGLISH));
				c.setCode(iso);
				c.setDialCode("+" + dialCode);
				c.setFlag(0);
				list.add(c);
			}

			final Collator collator = Collator.getInstance(Locale.ENGLISH);
			Collections.sort(list, new Comparator<Country>()
			{
				@Override
				public int compare(Country a, Country b)
				{
					return collator.compare(a.getName(), b.getName());
				}
			});

			allCountries = list;
		}

		return allCountries;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = inflater.getContext();

		// Shown as a dialog (not embedded): its title.
		if (getDialog() != null)
			getDialog().setTitle(getArguments().getString(TITLE_KEY));

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		EditText search = new EditText(context);
		search.setHint("Search");
		search.setSingleLine(true);
		root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView list = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Filter("");

		search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				Filter(s.toString());
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Country c = shownCountries.get(position);
				if (listener != null)
					listener.onSelectCountry(c.getName(), c.getCode(), c.getDialCode(), c.getFlag());
			}
		});

		return root;
	}

	// Shows the countries whose name contains the text, ignoring case.
	private void Filter(String text)
	{
		String t = text.trim().toLowerCase(Locale.ENGLISH);

		shownCountries.clear();
		List<String> rows = new ArrayList<String>();
		for (Country c : AllCountries())
		{
			if (c.getName().toLowerCase(Locale.ENGLISH).contains(t))
			{
				shownCountries.add(c);
				rows.add(c.getName() + " (" + c.getDialCode() + ")");
			}
		}

		adapter.clear();
		adapter.addAll(rows);
	}
}
