package cc.lanrolix.client.fragment;

/**
 * The payment password asked for before a trade. Its host passes the password on to the trade
 * fragment that asked (TradeFragment.onInputCompleted), which hides the wait on a failure.
 */
public class PaymentPasswordFragment extends InputDialogFragment {
}
