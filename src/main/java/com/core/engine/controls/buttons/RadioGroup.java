package com.core.engine.controls.buttons;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RadioGroup {
	
	/**
	 * The list of RadioButtons
	 */
	private final List<RadioButton> mList;
	
	
	
	/**
	 * Constructor of RadioGroup
	 */
	public RadioGroup() {
		mList = new ArrayList<RadioButton>();
	}
	

	
	/**
	 * Adds a RadioButton to the RadioGroup and attaches an OnClick listening unit from the group to it
	 * @param radioButton The radio button to add 
	 */
	public void add(final RadioButton radioButton) {
		// Each add attaches a new listener. Adding a button twice lists it twice and makes it call
		// setCheckedRadio twice per click.
		radioButton.addOnClickListener(new RadioButton.OnClickAdapter() {
			@Override
			public void onClick(RadioButton clickedRadioButton, float x, float y) {
				if(mList.contains(clickedRadioButton)) {
					setCheckedRadio(clickedRadioButton);
				}
			}
		});
		mList.add(radioButton);
	}
	

	
	/**
	 * Removes a RadioButton from the RadioGroup
	 * @param radioButton the radio button to remove
	 */
	public void remove(final RadioButton radioButton) {
		// The group's listener stays attached to the removed button.
		mList.remove(radioButton);
	}
	
	
	
	/**
	 * Cleans the RadioGroup of all RadioButtons
	 */
	public void clear() {
		mList.clear();
	}
	

	
	/**
	 * Sets the parameter radioButton to be the checked in the RadioGroup
	 * @param radioButton The radio button to be checked
	 */
	public void setCheckedRadio(final RadioButton radioButton) {
		// Null or hidden buttons are ignored, and the current selection stays unchanged.
		if((radioButton != null) && (radioButton.isVisible())) {
			/* lock the list */
			synchronized (mList) {
				/* iterate through the list of radio buttons */
				RadioButton radio;
				for(Iterator<RadioButton> radioButtonIterator = mList.iterator(); radioButtonIterator.hasNext();) {
					radio = radioButtonIterator.next();	
					/* mark all the other radios as unchecked, aside the one to mark */
					if(!radio.equals(radioButton)) {
						// Unchecking also enables each other button again, so it can be clicked.
						radio.setChecked(false);
					}
				}
				
				/* set the chosen radio's flag to true */
				radioButton.setChecked(true);
			} 
		}// end check visibility
	}
	
	
	
	/**
	 * Retrieves the checked radio button in the RadioGroup
	 * @return the checked radio button in the RadioGroup, or null if none is checked
	 */
	public RadioButton getCheckedRadio() {
		
		RadioButton currentRadio;

		/* lock the list */
		synchronized (mList) {
			
			/* iterate through the list of radio buttons */
			for(Iterator<RadioButton> radioButtonIterator = mList.iterator(); radioButtonIterator.hasNext();) {
				currentRadio = radioButtonIterator.next();	
				
				/* return when the checked radio button was found */
				if(currentRadio.isChecked()) {
					// The first checked button in insertion order wins.
					return currentRadio;
				}
			}
		} // end sync
		
		// Also returned for an empty group.
		return null;
	}


}
