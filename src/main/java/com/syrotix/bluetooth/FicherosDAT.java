/*
 * Parses a binary DAT file from the app's files directory into one DatosFichero object. The file
 * holds records that each start with the byte 0xEC. LeerFicheroBinario loads the bytes into static
 * state, and Convertir walks them with the shared cursor CntDAT. LeerDatosRegistroDAT copies each
 * record into Registro and sends it by its tag byte to a handler. The handlers fill the static df,
 * or merge per-channel rows into the static DatosFichero.ListaCanales through AnhadirDatosCanal.
 * All parsing state is static, so only one file can be parsed at a time.
 */
package com.syrotix.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.syrotix.bridenix.Bluetooth;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FicherosDAT
{
    // ***** Etiquetas DAT procesadas *************
    // A : Datos de identificación
    // H :	Código de producto por canal
    // P :	Precio por canal
    // p :	Precio tarjeta por canal
    // ********************************************

    private static String VALOR_DEX_POR_DEFECTO = "";
    private static String CADENA_DEX_POR_DEFECTO = "";

    /**
     * Record layout after the 0xEC marker: byte 0 is the tag, byte 1 the element (or the channel
     * number for H, P and p), and bytes 2 to 5 hold up to four content bytes.
     */
    public static int POSICION_ETIQUETA = 0;
    public static int POSICION_ELEMENTO_ETIQUETA = 1;
    public static int POSICION_CONTENIDO_BYTE1 = 2;
    public static int POSICION_CONTENIDO_BYTE2 = 3;
    public static int POSICION_CONTENIDO_BYTE3 = 4;
    public static int POSICION_CONTENIDO_BYTE4 = 5;

    /**
     * Positions used only by the A/0x02 record, where six one-byte fields follow the tag and
     * element bytes.
     */
    public static int POSICION_DIA = 2;
    public static int POSICION_MES = 3;
    public static int POSICION_ANHO = 4;
    public static int POSICION_HORAS = 5;
    public static int POSICION_MINUTOS = 6;
    public static int POSICION_SEGUNDOS = 7;

    /**
     * Whole file as read from disk; Convertir and the record readers index into it through CntDAT.
     */
    private static byte[] ContenidoFicheroDAT;
    /**
     * Current record without its 0xEC marker; a fresh 128-byte array for each record, so content
     * positions beyond TamRegistro read as zero.
     */
    private static byte[] Registro;
    /**
     * Number of bytes copied into Registro for the current record, including the tag and element
     * bytes; content length is TamRegistro - 2.
     */
    private static int TamRegistro;
    private static int CntDAT; // Contador que recorrerá los registros

    /**
     * When set to a non-empty value, it replaces the machine id read from the A/0x04 record.
     */
    public static String IdMaquinaDestino;

    /**
     * Returns the parsed df, or null when the file is empty, cannot be read or fails to parse. It
     * resets ListaCanales and df before parsing, so any earlier result's channel list is replaced.
     */
    @SuppressLint("SimpleDateFormat")
    public static DatosFichero LeerFicheroBinario(Context pAppContext, String NombreFicheroDAT)
    {
        int BytesLeidos;
        DatosFichero fichero = null;
        Context ac = pAppContext.getApplicationContext();

        File myDir = ac.getFilesDir();
        File Fichero = new File(myDir + "/" + NombreFicheroDAT);
        // The buffer is sized from the file length, so a single read call is expected to fill it.
        int TotalBytesFichero = (int)Fichero.length();
        ContenidoFicheroDAT = new byte[TotalBytesFichero];

        try
        {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(Fichero));
            // Only this one read is done; if it returns fewer bytes than the file length, the rest
            // of the buffer stays zero and is parsed as is.
            BytesLeidos = buf.read(ContenidoFicheroDAT, 0, ContenidoFicheroDAT.length); // devuelve el número de bytes leidos

            if (BytesLeidos > 0)
            {
                buf.close();

                // Procesar fichero *********
                DatosFichero.ListaCanales = new ArrayList<>();
                // df must exist before Convertir, because the handlers write straight into it.
                df = new DatosFichero();
                if (Convertir())       // Ha ido bien
                {
                    fichero = df;
                }
            }
            else
            {
                buf.close();

                Log.d("Error", "Fichero DAT vacío");
            }
        }
        catch (Exception e)
        {
            Log.d("Error", "Error al obtener el contenido del fichero DAT");
        }

        // Still null unless Convertir returned true.
        return fichero;
    }

    /**
     * The file is a series of records, each one starting with the byte 0xEC. Returns false when
     * the first byte is not 0xEC or a record cannot be parsed.
     */
    public static boolean Convertir()
    {
        // Restarts the shared cursor, because the record readers advance it from wherever it was
        // left.
        CntDAT = 0;

        try
        {
            // An empty array throws here, which is caught below and reported as a parse failure.
            if (ContenidoFicheroDAT[CntDAT] == (byte)0xEC)
            {
                // Each pass consumes exactly one record, so the loop ends when the cursor reaches
                // the end of the file.
                while (CntDAT < ContenidoFicheroDAT.length)
                {
                    Registro = new byte[128];
                    TamRegistro = 0;
                    // Steps over the 0xEC marker so the record copy starts at the tag byte.
                    CntDAT++; // (0xEC)
                    LeerDatosRegistroDAT();
                }
                Log.d("Pruebas", "Ahora lo paro");
            }
            else
            {
                return false;
            }
        }
        catch (Exception error)
        {
            Log.d("Error", "Error al parsear el fichero DAT");
            return false;
        }

        return true;
    }

    /**
     * Copies bytes up to the next 0xEC or the end of the file, then sends the record to its
     * handler; unknown tags are read and skipped.
     */
    public static void LeerDatosRegistroDAT()
    {
        // Any content byte equal to 0xEC ends the record early; a record longer than 128 bytes
        // throws, and Convertir turns that into false.
        while ((CntDAT < ContenidoFicheroDAT.length) && (ContenidoFicheroDAT[CntDAT] != (byte)0xEC))
        {
            Registro[TamRegistro] = ContenidoFicheroDAT[CntDAT];
            CntDAT++;
            TamRegistro++;
        }

        switch ((char)Registro[POSICION_ETIQUETA])
        {
            case 'A':
                ProcesarDatosIdentificacion();
                break;
            case 'H':
                ProcesarCodigoProductoPorCanal();
                break;
            case 'P':
                ProcesarPrecioPorCanal();
                break;
            case 'p':
                ProcesarPrecioTarjetaPorCanal();
                break;

            default:
                break;
        }
    }

    /**
     * Handles A records by element number; elements other than 0x01 to 0x06 are ignored.
     */
    public static void ProcesarDatosIdentificacion() // Hasta la 6
    {
        String IDMAQUINA = "";
        String IDTICKET = "";
        int i;

        switch (Registro[POSICION_ELEMENTO_ETIQUETA])
        {
            case 0x01: // Tipo de máquina (monedero)(1)
                // The mask reads the byte as unsigned, so 0xFF gives 255 rather than -1.
                i = Registro[POSICION_CONTENIDO_BYTE1] & 0x00FF;
                df.TipoMaquina = String.valueOf(i);
                break;
            case 0x02: // Fecha y Hora actual de la máquina: Dia+Mes+Anyo+Horas+Minutos+Segundos
                // Each byte is BCD: its hex text is parsed as decimal, so bytes 0x13, 0x45, 0x09
                // in the time fields give "134509". A byte with a hex digit above 9 throws and
                // fails the parse.
                df.FechaMaquina = String.format("20%02d%02d%02d", Integer.valueOf(Integer.toHexString(Registro[POSICION_ANHO])), Integer.valueOf(Integer.toHexString(Registro[POSICION_MES])), Integer.valueOf(Integer.toHexString(Registro[POSICION_DIA])));
                df.HoraMaquina = String.format("%02d%02d%02d", Integer.valueOf(Integer.toHexString(Registro[POSICION_HORAS])), Integer.valueOf(Integer.toHexString(Registro[POSICION_MINUTOS])), Integer.valueOf(Integer.toHexString(Registro[POSICION_SEGUNDOS])));
                break;
            case 0x03: // Ticket Máquina
                IDTICKET = "";

                // Content bytes are emitted from the highest present position down to byte 1, each
                // as two hex digits: content 0x12, 0x34 gives "3412".
                if ((TamRegistro - 2) > 3)
                {
                    IDTICKET += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE4]);
                }
                if ((TamRegistro - 2) > 2)
                {
                    IDTICKET += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE3]);
                }
                if ((TamRegistro - 2) > 1)
                {
                    IDTICKET += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE2]);
                }
                if ((TamRegistro - 2) > 0)
                {
                    IDTICKET += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE1]);
                }

                df.Ticket = IDTICKET;

                break;
            case 0x04: // ID máquina

                // Si hay una máquina de destino fijada, se usa su identificador
                if (IdMaquinaDestino != null && !IdMaquinaDestino.equals(""))
                {
                    // Fixed destination id wins, and the record's content is not read.
                    df.IdMaquina = IdMaquinaDestino;
                }
                else
                {
                    IDMAQUINA = "";
                    if ((TamRegistro - 2) > 3)
                    {
                        IDMAQUINA += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE4]);
                    }
                    if ((TamRegistro - 2) > 2)
                    {
                        IDMAQUINA += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE3]);
                    }
                    if ((TamRegistro - 2) > 1)
                    {
                        IDMAQUINA += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE2]);
                    }
                    if ((TamRegistro - 2) > 0)
                    {
                        IDMAQUINA += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE1]);
                    }

                    df.IdMaquina = IDMAQUINA;
                }
                break;
            case 0x05: // Versión SW
                // Everything after the tag and element bytes is taken as the version text.
                byte[] modeBytes = new byte[TamRegistro - 2];
                System.arraycopy(Registro, 2, modeBytes, 0, TamRegistro - 2);
                df.VersionMaquina = Bluetooth.asciiBytesToString(modeBytes);

                break;
            case 0x06: // Moneda base
                // Converted as packed BCD through ConvierteValorRegistroAEntero, so an over-long
                // record gives "-1".
                df.MonedaBase = ConvierteValorRegistroACadena();
                break;

            default:
                // Salto a la siguiente etiqueta
                break;
        }
    }

    /**
     * String form of ConvierteValorRegistroAEntero, including its -1 result.
     */
    private static String ConvierteValorRegistroACadena()
    {
        return String.valueOf(ConvierteValorRegistroAEntero());
    }
    /**
     * Returns -1 when the record is longer than 6 bytes, meaning more than 4 content bytes.
     */
    private static int ConvierteValorRegistroAEntero()
    {
        int value;

        // Registros demasiado largos no se convierten
        if (TamRegistro > 6)
        {
            // Records of 2 to 6 bytes are converted, covering 0 to 4 content bytes.
            return -1;
        }

        // Two BCD digits per content byte: a 4-byte record with content 0x25, 0x01 asks for 4
        // digits and gives 125.
        value = ConvBCDToHEX((byte)((TamRegistro - 2) * 2), new byte[]{Registro[POSICION_CONTENIDO_BYTE1], Registro[POSICION_CONTENIDO_BYTE2], Registro[POSICION_CONTENIDO_BYTE3],Registro[POSICION_CONTENIDO_BYTE4]});

        return value;
    }

    /**
     * Decodes n_digitos packed BCD digits, least significant first, starting with the low nibble
     * of p_dig[0].
     */
    private static int ConvBCDToHEX(byte n_digitos, byte[] p_dig)
    {
        byte Digito, Cnt_Digitos ;
        byte N_byte = 0;
        int Cifra = 0;
        // Index 0 is unused; digit k (from 0) is weighted by Valor[k + 1], which is 10 to the
        // power k.
        int[] Valor = {0, 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};

        Cnt_Digitos = 0;

        while (Cnt_Digitos != n_digitos)
        {
            // Even digit counts take the low nibble and odd counts the high nibble, which then
            // moves on to the next byte.
            if ((Cnt_Digitos%2) == 0)
            {
                Digito = (byte)  (p_dig[N_byte] & 0x0f);
            }
            else
            {
                Digito = (byte)  ((p_dig[N_byte] >> 4) & 0x0f);
                N_byte++;
            }
            // For bytes 0x25, 0x01: 5*1 + 2*10 + 1*100 + 0*1000 = 125.
            Cifra += Valor[Cnt_Digitos + 1] * Digito;

            Cnt_Digitos++;
        }

        return Cifra;
    }

    /**
     * H record: the element byte is the channel and the content is the product code in hex text,
     * merged into that channel's row.
     */
    public static void ProcesarCodigoProductoPorCanal()
    {
        DatosFichero.DatosCanales Canal = new DatosFichero.DatosCanales();
        String Valor;

        // The element byte is the channel number, read unsigned (0 to 255).
        Canal.Numero = String.valueOf(Registro[POSICION_ELEMENTO_ETIQUETA] & 0xFF);

        // Same byte order as the ticket: highest content byte first.
        Valor = LeerValorEtiqueta();
        Canal.IdentificadorProducto = Valor;

        AnhadirDatosCanal(Canal);
    }

    /**
     * Joins up to four content bytes, highest position first, as two hex digits each; with no
     * content bytes it returns the empty starting value.
     */
    public static String LeerValorEtiqueta()
    {
        String Valor = "";

        if ((TamRegistro - 2) > 3)
        {
            Valor += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE4]);
        }
        if ((TamRegistro - 2) > 2)
        {
            Valor += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE3]);
        }
        if ((TamRegistro - 2) > 1)
        {
            Valor += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE2]);
        }
        if ((TamRegistro - 2) > 0)
        {
            Valor += String.format("%02x", Registro[POSICION_CONTENIDO_BYTE1]);
        }

        return Valor;
    }

    /**
     * P record: the hex text of the content is parsed as decimal, so content 0x50, 0x01 reads
     * "0150" and stores "150".
     */
    public static void ProcesarPrecioPorCanal()
    {
        int i;

        DatosFichero.DatosCanales Canal = new DatosFichero.DatosCanales();

        Canal.Numero = String.valueOf(Registro[POSICION_ELEMENTO_ETIQUETA] & 0xFF);
        // A hex digit above 9, or no content bytes, throws NumberFormatException, and Convertir
        // then returns false.
        i = Integer.valueOf(LeerValorEtiqueta());
        Canal.Precio = String.valueOf(Math.abs(i));

        AnhadirDatosCanal(Canal);
    }
    /**
     * p record: same decoding as ProcesarPrecioPorCanal, stored as the card price.
     */
    public static void ProcesarPrecioTarjetaPorCanal()
    {
        int i;

        DatosFichero.DatosCanales Canal = new DatosFichero.DatosCanales();

        Canal.Numero = String.valueOf(Registro[POSICION_ELEMENTO_ETIQUETA] & 0xFF);
        i = Integer.valueOf(LeerValorEtiqueta());
        Canal.PrecioTarjeta = String.valueOf(Math.abs(i));

        AnhadirDatosCanal(Canal);
    }

    /**
     * Keeps one row per channel number. A known channel is removed, updated with each non-default
     * field of the new row and added back; an unknown one is added as given.
     */
    public static void AnhadirDatosCanal(DatosFichero.DatosCanales canal)
    {
        DatosFichero.DatosCanales CanalExistente;

        // Si EXISTE en la lista Buscamos ese el canal: contains es para ver si ESTÁ en la lista
        if (contains(DatosFichero.ListaCanales, canal.Numero) != null)
        {
            // 1. Obtener los datos || SI EXISTEN o no
            CanalExistente = contains(DatosFichero.ListaCanales, canal.Numero);

            // 2. Borrar el CANAL EXISTENTE para luego añadir el combinado
            DatosFichero.ListaCanales.remove(CanalExistente);

            // 3. Persistir con los datos nuevos
            if (!TieneValorPorDefecto(canal.Precio) && (CanalExistente != null) )
            {
                // Only the field the current record set is copied, so prices and product codes
                // from separate H, P and p records add up in one row.
                CanalExistente.Precio = canal.Precio;
                DatosFichero.ListaCanales.add(CanalExistente);
            }
            if (!TieneValorPorDefecto(canal.PrecioTarjeta) && (CanalExistente != null) )
            {
                CanalExistente.PrecioTarjeta = canal.PrecioTarjeta;
                DatosFichero.ListaCanales.add(CanalExistente);
            }
            if (!TieneValorPorDefecto(canal.IdentificadorProducto) && (CanalExistente != null) )
            {
                CanalExistente.IdentificadorProducto = canal.IdentificadorProducto;
                DatosFichero.ListaCanales.add(CanalExistente);
            }

            // 4. Si no existe se añade
            if (contains(DatosFichero.ListaCanales, canal.Numero) == null)
            {
                // Puts the existing row back even when the new row carried no non-default field.
                DatosFichero.ListaCanales.add(CanalExistente);
            }
        }
        else // NO EXISTE en la lista
        {
            // The new row is stored as is, with defaults in the fields its record did not set.
            DatosFichero.ListaCanales.add(canal);
        }
    }


    // CLASES //
    public static class DatosFichero
    {
        /**
         * Each field keeps its default until the matching A record is parsed.
         */
        public String FechaMaquina = FicherosDAT.CADENA_DEX_POR_DEFECTO; // Fecha actual de la máquina
        public String HoraMaquina = FicherosDAT.CADENA_DEX_POR_DEFECTO;  // Hora actual de la máquina
        public String Ticket = FicherosDAT.VALOR_DEX_POR_DEFECTO;           // ID Ticket Máquina

        public String TipoMaquina = FicherosDAT.VALOR_DEX_POR_DEFECTO;      // Tipo de máquina (monedero)
        public String VersionMaquina = FicherosDAT.VALOR_DEX_POR_DEFECTO;      // Versión SW
        public String IdMaquina = FicherosDAT.CADENA_DEX_POR_DEFECTO;      // IdMáquina
        public String MonedaBase = FicherosDAT.CADENA_DEX_POR_DEFECTO;        // Moneda base

        public static class DatosCanales
        {
            /**
             * Channel number as unsigned decimal text, used as the key in contains and
             * AnhadirDatosCanal.
             */
            public  String Numero = FicherosDAT.VALOR_DEX_POR_DEFECTO;
            public String Precio = FicherosDAT.VALOR_DEX_POR_DEFECTO;
            public String PrecioTarjeta = FicherosDAT.VALOR_DEX_POR_DEFECTO;
            public String IdentificadorProducto = FicherosDAT.VALOR_DEX_POR_DEFECTO;

            // Getter necesario para el Contains
            public String getNumero()
            {
                return this.Numero;
            }
        }

        /**
         * Static, so it is shared by every DatosFichero; LeerFicheroBinario replaces it with a new
         * list before each parse.
         */
        public static ArrayList<DatosCanales> ListaCanales = new ArrayList<>();
        public ArrayList<DatosCanales> getListaCanales()
        {
            return ListaCanales;
        }
    }

    /**
     * Linear search comparing Numero with equals; returns the first match or null.
     */
    public static DatosFichero.DatosCanales contains(ArrayList<DatosFichero.DatosCanales> list, String Numero)
    {
        DatosFichero.DatosCanales elemento = null;

        for (DatosFichero.DatosCanales item : list)
        {
            if (   item.getNumero().equals(Numero)   )
            {
              elemento = item;
                break;
            }
        }

        return elemento;
    }

    /**
     * True when the value equals the default constant; a null value would throw.
     */
    public static Boolean TieneValorPorDefecto(String valor)
    {
        return valor.equals(FicherosDAT.VALOR_DEX_POR_DEFECTO);
    }

    /**
     * Result being filled during the current parse; LeerFicheroBinario recreates it before each
     * parse.
     */
    public static DatosFichero df;
}
