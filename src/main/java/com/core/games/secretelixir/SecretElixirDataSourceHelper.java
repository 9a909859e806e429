/*
 * Rewrites the first three cells of row 4 of a data source's response in place, turning each
 * coefficient into a position index: 0 becomes a random entry of getPseudoCoefs, and any other
 * value is looked up in getCoefsToIdx.
 */
package com.core.games.secretelixir;

import java.util.Random;

public final class SecretElixirDataSourceHelper {

    private static final int sPseudoCoefIdx = 0;

    private static final Random sRandom = new Random();

    public static void onPreprocess(ISecretElixirDataSource dataSource) {
        Integer[][] response = dataSource.getResponse();
        for(int i = 0; i < 3; i++) {
            response[4][i] = getCoefficientIdx(response[4][i], dataSource);
        }
    }

    private static int getCoefficientIdx(int coeff, ISecretElixirDataSource dataSource) {
        int result;

        if (coeff == sPseudoCoefIdx) {
            result = dataSource.getPseudoCoefs()[sRandom.nextInt(dataSource.getPseudoCoefs().length)];
        } else {
            result = dataSource.getCoefsToIdx().get(coeff);
        }
        return result;
    }
}
