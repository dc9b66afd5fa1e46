/*
 * Converts between two single-line name fields and one multi-line free-text field. namesToFreeText
 * joins the names, freeTextToNames splits the text at an ampersand or at the line break nearest
 * the middle, and toTitle flattens the text to one line. setFields must run before either field
 * method, because both read the stored EditTexts.
 */
package org.synonor.padlock.ui.add;

import android.widget.EditText;

import org.synonor.padlock.firebase.util.StringUtils;

public class NameFreeTextMediator
{
	/**
	 * When set, joined names get an ampersand line between them.
	 */
	private final boolean fAmp;
	private EditText fName1;
	private EditText fName2;
	private EditText fFreeText;

	public NameFreeTextMediator(boolean amp)
	{
		fAmp = amp;
	}

	public void setFields(EditText name1, EditText name2, EditText freetext)
	{
		fName1 = name1;
		fName2 = name2;
		fFreeText = freetext;
	}
	
	public void namesToFreeText()
	{
		String name1 = fName1.getText().toString().trim();
		String name2 = fName2.getText().toString().trim();
		
		String freeText = namesToFreetext(name1, name2);
		
		fFreeText.setText(freeText);
	}

	private String namesToFreetext(String name1, String name2)
	{
		StringBuffer text = new StringBuffer();
		
		// With the ampersand, "Ann" and "Bob" give "Ann\n&\nBob"; without it they give "Ann\nBob".
		// A single non-empty name stands alone in either mode.
		if (fAmp)
		{
			if (hasText(name1))
			{
				text.append(name1);
				
				if (hasText(name2))
					text.append("\n&");
			} //if

			if (hasText(name2))
			{
				if (text.length() > 0)
					text.append("\n");
				
				text.append(name2);
			} //if
		} //if
		else if (hasText(name1))
		{
			if (hasText(name2))
			{
				text.append(name1);
				text.append("\n");
				text.append(name2);
			} //if
			else
				text.append(name1);
		} //else
		else if (hasText(name2))
			text.append(name2);

		return text.toString();
	}

	private boolean hasText(String text)
	{
		return text != null && text.length() > 0;
	}

	/**
	 * Empty free text falls back to the joined names, so "Ann\n&\nBob" becomes "Ann & Bob". The
	 * loop repeats until no double space is left.
	 */
	public String toTitle(String name1, String name2, String freeText)
	{
		if (StringUtils.isEmpty(freeText))
			freeText = namesToFreetext(name1, name2);
		
		freeText = freeText.replaceAll("\n",  " ");
		
		while (freeText.indexOf("  ") >= 0)
			freeText = freeText.replaceAll("  ",  " ");
		
		return freeText.trim();
	}

	public void freeTextToNames()
	{
		String text = fFreeText.getText().toString().trim();
		
		String name1;
		String name2;

		int from;
		int to;
		
		// The first ampersand splits the text, and the character itself goes to neither name.
		int i = text.indexOf('&');
		
		if (i >= 0)
		{
			from = i;
			to = i + 1; // &
		} //if
		else if (text.length() == 0)
			from = to = 0;
		else
		{
			// Without an ampersand, the split falls on the line break nearest the middle. For
			// "Ann\nBob Smith" (length 13, pivot 6), before is 3 and after is -1, giving "Ann" and
			// "Bob Smith". A tie goes to the later break.
			int pivot = text.length() / 2;
			
			int before = text.lastIndexOf('\n', pivot);
			int after = text.indexOf('\n', pivot);
			
			if (before < 0)
			{
				if (after < 0)
				{
					// With no line break, the whole text becomes name1 and name2 is empty.
					from = text.length();
					to = from;
				} //if
				else
				{
					from = after;
					to = after + 1; // /n
				} //else
			} //if
			else if (after < 0)
			{
				from = before;
				to = before + 1; // /n
			} //else if
			else
			{
				int beforeDist = pivot - before;
				int afterDist = after - pivot;
				
				if (beforeDist < afterDist)
				{
					from = before;
					to = before + 1; // /n
				} //if 
				else
				{
					from = after;
					to = after + 1; // /n
				} //else
			} //else if
		} //else
		
		name1 = text.substring(0, from).trim();
		name2 = text.substring(to).trim();
		
		// Line breaks left inside either half are joined with single spaces.
		name1 = toSingleLine(name1);
		name2 = toSingleLine(name2);
		
		fName1.setText(name1);
		fName2.setText(name2);
	}

	/**
	 * Trims each line and drops blank ones, so "a\n\n b" becomes "a b".
	 */
	private String toSingleLine(String text)
	{
		String[] lines = text.split("\n");
		
		StringBuffer result = new StringBuffer();
		
		for (int i=0; i<lines.length; i++)
		{
			String line = lines[i].trim();
			
			if (line.length() == 0)
				continue;
			
			if (result.length() > 0)
				result.append(" ");
			
			result.append(line);
		} //for
		
		return result.toString();
	}
}
