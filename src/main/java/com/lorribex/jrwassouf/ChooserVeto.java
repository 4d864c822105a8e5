package com.lorribex.jrwassouf;

/**
 * Asked before a choice is recorded; a veto drops the choice.
 */
interface ChooserVeto {

	boolean isVetoed();
}
