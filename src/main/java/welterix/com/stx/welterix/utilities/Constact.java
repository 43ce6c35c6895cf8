package welterix.com.stx.welterix.utilities;

public class Constact {

    //Const Status
    public final static int OK = 200;
    public final static int BAD_REQUEST = 400;
    public final static int UNAUTHORIZED = 401;
    public final static int SITE_DISABLE = 403;
    public final static int NOT_FOUND = 404;
    public final static int INTERNAL_SERVER_ERROR = 500;

    //URLs Global
    public static final String e_URL_BASE = "https://api.example/";
    public static final String e_URL_PATH = "v1.0.11/index.php?ACTION=";

    /** WS llamado */
    public static String e_WS_LLAMADO;

    /* CONSTANTES DE LOS OPCODES */
    /** Cuando se quiere obtener la llave publica */
    public static final String e_OBTENER_LLAVE          = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.OBTENER_LLAVE";
    /** Cuando se quiere iniciar sesion */
    public static final String e_INICIAR_SESION         = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.INICIAR_SESION";
    /** Cuando se quiere vincular con la cuenta de C5A */
    public static final String e_VINCULAR               = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VINCULAR";
    /** Cuando se quiere validar si la vinculacion fue o no exitosa */
    public static final String e_VALIDAR_VINCULACION    = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.VALIDAR_VINCULACION";
    /** Cuando se quiere agregar cuenta adicional */
    public static final String e_GUARDAR_ADICIONAL      = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.FORMA_PAGO.PAGAR.GUARDAR_ADICIONAL_TOKEN";
    /** Para obtener el mensaje */
    public static final String e_OBTENER_MENSAJE        = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_MENSAJE";
    /** Para obtener la lista de proveedores TAE */
    public static final String e_PROVEEDORES_TAE        = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDORES_TAE";
    /** Para obtener la lista de proveedores de servicios */
    public static final String e_PROVEEDOR_SERVICIOS    = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDORES_SERVICIOS";
    /** Para poder obtener la lista de bancos para depositar */
    public static final String e_CONSULTA_BANCOS        = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_BANCOS";
    /** Para poder obtener la lista de depositos realizados por el cliente */
    public static final String e_CONSULTA_DEPOSITOS     = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.ULTIMOS_DEPOSITOS_BANCARIOS";
    /** Para poder realizar el registro de un deposito por parte del cliente */
    public static final String e_GUARDAR_PAGO           = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.GUARDAR_DEPOSITO_BANCARIO";
    /** Para poder guardar la imagen de perfil */
    public static final String e_GUARDAR_IMAGEN_PERFIL  = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.REGISTRO_SESION.GUARDAR_IMAGEN_PERFIL";
    /** Para poder enviar invitacion a amigo */
    public static final String e_ENVIO_INVITACION       = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.ENVIO_DE_INVITACION";
    /** Para poder registrar invitacion a amigo */
    public static final String e_REGISTRO_INVITACION    = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.REGISTRO_DE_INVITACION";
    /** Consulta el estado de la cuenta */
    public static final String e_OBTENER_ESTADO_CUENTA  = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.OBTENER_ESTADO_DE_CUENTA";
    /** Para consultar el proveedor TAE */
    public static final String e_PROVEEDOR_TAE          = "PYXTER_WELTERIX_EXT1_EXT:C5A.EXT.OTROS.CONSULTAR_PROVEEDOR_TAE";

}
