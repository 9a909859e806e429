/*
 * Declares no members, so it adds only a type that data sources can implement.
 */
package com.core.games.interfaces.data;

public interface IRedBlackDoubleDataSource {
}
