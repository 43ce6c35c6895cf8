package welterix.com.stx.welterix.rest.common;

/**
 * Evento de un servicio REST: el estado y el elemento recibido (null si falló).
 */
public class BaseRestEventItem<T> {

    private final RestStatus e_STATUS;
    private final T o_ITEM;

    public BaseRestEventItem(RestStatus e_STATUS, T o_ITEM) {
        this.e_STATUS = e_STATUS;
        this.o_ITEM = o_ITEM;
    }

    public RestStatus getStatus() {
        return e_STATUS;
    }

    public T getItem() {
        return o_ITEM;
    }
}
