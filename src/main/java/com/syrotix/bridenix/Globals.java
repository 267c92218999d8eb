/*
 * Holds process-wide mutable settings and two enums of integer codes shared across the app. The
 * static fields start empty or zero and hold whatever other code assigns at run time. The enums
 * map each constant to a fixed integer through getCode.
 */
package com.syrotix.bridenix;

public class Globals {
    public static float alphaImagenDesabilitada = 0.15f;
    public static String LicenciaJVemo = "";
    public static int CompanyId = 0;
    public static String Clavedefirma = "";
    public static String URL_WS = "";
    public static String URL_WS_JSUITE = "";
    public static String ANDROID_UUID = "";
    public static String JVEMO_VERSION = "";
    public static String DEVICE_MODEL = "";
    public static String EASYFLASH_UUID = "";
    public static String EASYFLASH_VERSION = "";
    public static String EASYFLASH_JCONTA_VERSION = "";

    public enum E_MENU_PRINCIPAL {
        /**
         * LOGIN_APP is the only negative code; the rest run 0 to 10 in declaration order, so
         * getCode equals ordinal() - 1.
         */
        LOGIN_APP(-1),
        RUTA_ACTUAL(0),
        REINICIAR_RUTA(1),
        NUEVA_RUTA(2),
        MAESTRO_PRODUCTOS(3),
        CAMBIAR_USUARIO(4),
        BORRAR_DATOS_APP(5),
        INFO_VERSION(6),
        INICIO_FIN_JORNADA(7),
        RUTA_DEL_DIA(8),
        CONFIGURACION(9),
        LISTA_RUTAS(10);
        
        private int code;

        E_MENU_PRINCIPAL(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    public enum E_TIPO_POSICION {
        /**
         * Codes start at 1 and equal ordinal() + 1; nothing here maps a code back to its constant.
         */
        INICIO_JORNADA(1),
        FIN_JORNADA(2),
        PARADA(3),
        VISITA_MAQUINA(4),
        RUTA(5);
        
        private int code;

        E_TIPO_POSICION(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
