/*
 * Encodes playing cards as single ints: suit * 13 + rank + 2, with the joker at 54 (52 plus the
 * offset). getIndex builds the code. getSuitIndex and getCardIndex take it apart by subtracting
 * the offset and then dividing by 13 or taking the remainder. toString combines both into a label
 * such as "Q HEARTS".
 */
package com.core.engine.utils;

import org.andengine.util.math.MathUtils;

public class CardUtil
{
	public static final int SUIT_DIAMONDS = 0;
	public static final int SUIT_HEARTS   = 1;
	public static final int SUIT_SPADES   = 2;
	public static final int SUIT_CLUBS    = 3;
	public static final int SUIT_COUNT    = 4;
	/**
	 * Ranks run from 0 for two up to 12 for ace, so the face value of a numbered card is rank + 2.
	 */
	public static final int CARD_TWO   = 0;
	public static final int CARD_THREE = 1;
	public static final int CARD_FOUR  = 2;
	public static final int CARD_FIVE  = 3;
	public static final int CARD_SIX   = 4;
	public static final int CARD_SEVEN = 5;
	public static final int CARD_EIGHT = 6;
	public static final int CARD_NINE  = 7;
	public static final int CARD_TEN   = 8;
	public static final int CARD_JACK  = 9;
	public static final int CARD_QUEEN = 10;
	public static final int CARD_KING  = 11;
	public static final int CARD_ACE   = 12;
	public static final int CARD_COUNT = 13;
	public static final int CARD_JOKER = 52;
	private static final int OFFSET = 2;
	/**
	 * 53: the 52 suited cards plus the joker, counted after the offset.
	 */
	public static final int MAX_INDEX = CARD_COUNT * SUIT_COUNT + 1;

	public static int getIndex( int suit, int card )
	{
		// Example: the queen of hearts is 1 * 13 + 10 + 2 = 25.
		return suit * CARD_COUNT + card + OFFSET;
	}

	public static int getSuitIndex( int index )
	{
		final int idx = ( index - OFFSET );
		// For 25: (25 - 2) / 13 = 1, hearts. The joker code 54 gives 4, which matches no suit.
		return idx / CARD_COUNT;
	}

	public static int getCardIndex( int index )
	{
		// For 25: (25 - 2) % 13 = 10, queen; the joker returns CARD_JOKER instead of a remainder.
		return isJoker( index ) ? CARD_JOKER : ( ( index - OFFSET ) % CARD_COUNT );
	}

	public static boolean isSuitBlack( int suit )
	{
		return suit == SUIT_SPADES || suit == SUIT_CLUBS;
	}

	public static int getRandomCardIndex()
	{
		// Draws a pre-offset value between 0 and CARD_JOKER and shifts it into the same range
		// getIndex produces.
		return MathUtils.random( 0, CARD_JOKER ) + OFFSET;
	}

	public static boolean isValidIndex( int index )
	{
		// Accepts codes below 55, that is, up to and including the joker.
		return ( index - OFFSET ) < MAX_INDEX;
	}

	public static boolean isJoker( int index )
	{
		return ( index - OFFSET ) == CARD_JOKER;
	}

	public static String toString( int index )
	{
		final StringBuilder sb = new StringBuilder();

		int cardIndex = getCardIndex( index );
		if( cardIndex == CARD_JOKER )
		{
			sb.append( "JOKER" ); //$NON-NLS-1$
		}
		else
		{
			switch( cardIndex )
			{
			case CARD_TWO:
			case CARD_THREE:
			case CARD_FOUR:
			case CARD_FIVE:
			case CARD_SIX:
			case CARD_SEVEN:
			case CARD_EIGHT:
			case CARD_NINE:
			case CARD_TEN:
				// Rank 0 prints 2 and rank 8 prints 10.
				sb.append( cardIndex + 2 );
				break;
			case CARD_JACK:
				sb.append( "J" ); //$NON-NLS-1$
				break;
			case CARD_QUEEN:
				sb.append( "Q" );                                                                                   //$NON-NLS-1$
				break;
			case CARD_KING:
				sb.append( "K" );                                                                                   //$NON-NLS-1$
				break;
			case CARD_ACE:
				sb.append( "A" );                                                                                   //$NON-NLS-1$
				break;
			}

			sb.append( " " );

			int suitIndex = getSuitIndex( index );
			switch( suitIndex )	
			{
			case SUIT_DIAMONDS:
				sb.append( "DIAMONDS" ); //$NON-NLS-1$
				break;
			case SUIT_HEARTS:
				sb.append( "HEARTS" ); //$NON-NLS-1$
				break;
			case SUIT_SPADES:
				sb.append( "SPADES" ); //$NON-NLS-1$
				break;
			case SUIT_CLUBS:
				sb.append( "CLUBS" ); //$NON-NLS-1$
				break;
			}
		}

		return sb.toString();
	}
}
