package welterix.com.stx.welterix.Listener;

/**
 * Aviso del elemento tocado en una lista.
 */
public interface OnItemClickListener {

    void onItemClick(Object o_ELEMENTO);
}
