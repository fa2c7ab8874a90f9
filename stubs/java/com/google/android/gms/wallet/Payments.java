// Stand-in for Google Play services' com.google.android.gms.wallet.Payments (legacy Android Pay API,
// reached through Wallet.Payments).
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Declares only some of the real interface's methods.
 */
public interface Payments {

    void checkForPreAuthorization(GoogleApiClient googleApiClient, int requestCode);

    void loadMaskedWallet(GoogleApiClient googleApiClient, MaskedWalletRequest request, int requestCode);

    void loadFullWallet(GoogleApiClient googleApiClient, FullWalletRequest request, int requestCode);

    void changeMaskedWallet(GoogleApiClient googleApiClient, String googleTransactionId,
                            String merchantTransactionId, int requestCode);

    PendingResult<BooleanResult> isReadyToPay(GoogleApiClient googleApiClient);
}
