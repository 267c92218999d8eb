/*
 * Defines the app's local SQLite schema and hands out one shared SQLiteOpenHelper for it. Table
 * and column names are public constants that other code uses to build queries, while the CREATE
 * and ALTER strings are private and run only from createTables. Android calls onCreate when the
 * database is new and onUpgrade when its stored version is below DATABASE_VERSION, and both paths
 * run the same createTables. createTables creates each table only if it is missing, then adds
 * later columns with ALTER TABLE and logs and ignores any failure, such as the column already
 * being there. Callers get the helper through getInstance, and the database file itself opens only
 * when something asks the helper for a readable or writable database.
 */
package com.syrotix.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrotix.bridenix.R;

/**
 * The private constructor and the static field make getInstance the only way to obtain a helper.
 */
public class MySQLiteHelper extends SQLiteOpenHelper
{
	
	/**
	 * The single helper, built on the first getInstance call and kept for as long as the class
	 * stays loaded.
	 */
	private static MySQLiteHelper objMySQLiteHelper;
	
	/**
	 * Only the first call uses its context, to build the helper and read the database name from
	 * resources. Every later call ignores the argument and returns the stored instance.
	 */
	public static MySQLiteHelper getInstance(Context context)
	{
		// The helper is built lazily, so nothing is constructed until some caller first needs the
		// database.
		if(objMySQLiteHelper == null)
			objMySQLiteHelper = new MySQLiteHelper(context);
		
		return objMySQLiteHelper;
		
	}
	
	/**
	 * Private, so code outside this class can only reach the helper through getInstance.
	 */
	private MySQLiteHelper(Context context)
	{
		// The database file name comes from the string resource databaseName. A null factory gives
		// the default cursor type. DATABASE_VERSION is compared with the version stored in the
		// file to decide whether onCreate or onUpgrade runs on open.
		super(context, context.getResources().getString(R.string.databaseName), null, DATABASE_VERSION);
	}

	/**
	 * Android calls this once, when the database has no stored version yet. After it returns, the
	 * file is marked with DATABASE_VERSION.
	 */
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		Log.d("test", "ONCREATE");
		// The same routine also serves onUpgrade, so it must work both on an empty database and on
		// one that already has tables.
		createTables(database);
		
	}
	
	/**
	 * Crea las tablas de SQLite.
	 */
	private void createTables(SQLiteDatabase database)
	{
		//Crear la tabla configuración
		database.execSQL(TABLE_CREATE_CONFIGURACION);
		// Each ALTER must come after the CREATE for its table, because SQLite cannot add a column
		// to a table that does not exist. On a fresh database the CREATE omits lastUpdate, so this
		// ALTER adds it. On an upgrade where the column already exists, SQLite rejects the
		// duplicate column, and the catch logs it and carries on.
		try { database.execSQL(TABLE_UPDATE_CONFIGURACION); } catch (Exception e) { Log.d("Error", "Ya existe el campo última actualización de la tabla configuración");}
		// Each ALTER has its own try, so a failure on lastUpdate does not stop urlWSJSuite from
		// being added.
		try { database.execSQL(TABLE_UPDATE_CONFIGURACION2); } catch (Exception e) { Log.d("Error", "Ya existe el campo url del WS de JSuite de la tabla configuración");}
		
		//Crear la tabla de DeviceInfo
		database.execSQL(TABLE_CREATE_DEVICE_INFO);
		
		//Creo la tabla de rutas
		database.execSQL(TABLE_CREATE_RUTAS);
		
		//Creo la tabla de máquinas
		database.execSQL(TABLE_CREATE_MAQUINAS);
		// Rows already in Maquinas when the column is added read visitada as 0 through the column
		// default.
		try { database.execSQL(TABLE_UPDATE_MAQUINAS); } catch (Exception e) { Log.d("Error", "Ya existe el campo visitado de la tabla máquinas");} 
		
		//Creo la tabla maestro de máquinas
		database.execSQL(TABLE_CREATE_MAESTRO_MAQUINAS);
		
		//TABLA DE PRODUCTOS
		database.execSQL(TABLE_CREATE_PRODUCTOS);
		
		//TABLA de máquinas en progreso
		database.execSQL(TABLE_CREATE_MAQUINASENPROGRESO);
		
		//TABLA de movimientos
		database.execSQL(TABLE_CREATE_MOVIMIENTOS);
		
		//TABLA de tipos de máquinas
		database.execSQL(TABLE_CREATE_TIPOSMAQUINA);
		
		//Tabla con las relaciones entre máquinas y rutas
		database.execSQL(TABLE_CREATE_MAQUINASRUTA);
		
		//Tabla de selección de máquina
		database.execSQL(TABLE_CREATE_SELECCIONMAQUINA);
		// Existing SeleccionMaquina rows get precioTarjeta 0 from the default when this ALTER
		// succeeds.
		try { database.execSQL(TABLE_UPDATE_SELECCIONMAQUINA); } catch (Exception e) { Log.d("Error", "Ya existe el campo precio tarjeta de la tabla selecciones maquina");} 
		
		//Tabla de lecturas de máquina
		database.execSQL(TABLE_CREATE_LECTURAS_MAQUINA);

		//Tabla de dispositivos bluetooth
		database.execSQL(TABLE_CREATE_DISPOSITIVOS);
		
		//TABLA DE POSICIONES GPS
		database.execSQL(TABLE_CREATE_POSICIONES_GPS);
		
		//TABLA DE AJUSTES DE USUARIOS
		database.execSQL(TABLE_CREATE_AJUSTES_USUARIO);
		
		//TABLA MACHINEINFO
		database.execSQL(TABLE_CREATE_MACHINEINFO);
		
		//TABLA LOCATIONINFO
		database.execSQL(TABLE_CREATE_LOCATIONINFO);
		
		//TABLA INFOVISITA
		database.execSQL(TABLE_CREATE_INFO_VISITA);
	}

	/**
	 * Drops nothing. It reruns createTables through onCreate, so existing tables and rows stay,
	 * any table in the list that is missing is created, and each ALTER adds its column if absent.
	 * For example, if a stored database at a lower version lacks precioTarjeta, opening it creates
	 * no new SeleccionMaquina table, and the ALTER adds the column with 0 in every row. A change
	 * made only inside an existing CREATE string never reaches such a database. A stored version
	 * above DATABASE_VERSION does not come here; it goes to SQLiteOpenHelper's onDowngrade, which
	 * this class does not override.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Logged at warning level with both versions, so the jump is visible in logcat.
		Log.w(MySQLiteHelper.class.getName(),
		        "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		//Actualizar atributos de las tablas
		onCreate(db);
	}
	
	
	/** VERSIÓN ACTUAL */
	private static final int DATABASE_VERSION = 11;
	
	//****************     TABLA CONFIGURACIÓN    ****************//
	public static final String TABLE_CONFIGURACION = "Configuracion";
	/**
	 * With autoincrement, SQLite never reuses an id, even after the highest row is deleted.
	 */
	public static final String CONFIGURACION_COLUMN_ID = "id";
	/** URL del cliente de APINet */
	public static final String CONFIGURACION_COLUMN_URL_WS = "urlWS";
	/** URL del cliente de JSuite */
	public static final String CONFIGURACION_COLUMN_URL_WS_JSUITE = "urlWSJSuite";
	/**
	 * This column is not in TABLE_CREATE_CONFIGURACION. It exists only through
	 * TABLE_UPDATE_CONFIGURACION, which is why it sits after licenseKEY in the physical column
	 * order.
	 */
	public static final String CONFIGURACION_COLUMN_LAST_UPDATE = "lastUpdate";
	//SOLICITAR AL SERVIDOR
	public static final String CONFIGURACION_COLUMN_COMPANY_ID = "companyID";
	public static final String CONFIGURACION_COLUMN_SIGN_KEY = "signKEY";
	public static final String CONFIGURACION_COLUMN_LICENSE_KEY = "licenseKEY";
	
	/**
	 * The literal ends without a space, so the separate " " keeps "exists" apart from the table
	 * name. The four non-key columns are NOT NULL with no default, so any insert that leaves out
	 * urlWS, companyID, signKEY or licenseKEY is rejected by SQLite.
	 */
	private static final String TABLE_CREATE_CONFIGURACION ="create table if not exists"
	+ " " + TABLE_CONFIGURACION + "("
	        + CONFIGURACION_COLUMN_ID + " integer primary key autoincrement, "
	        + CONFIGURACION_COLUMN_URL_WS + " text not null, "
	        + CONFIGURACION_COLUMN_COMPANY_ID + " text not null, "
	        + CONFIGURACION_COLUMN_SIGN_KEY + " text not null, "
	        + CONFIGURACION_COLUMN_LICENSE_KEY + " text not null"
	        +");";
	
	/**
	 * SQLite refuses to add a NOT NULL column without a non-null default, so the DEFAULT '' is
	 * required, and existing rows get an empty string. The square brackets are SQLite identifier
	 * quoting.
	 */
	private static final String TABLE_UPDATE_CONFIGURACION ="ALTER TABLE ["+TABLE_CONFIGURACION+"] ADD ["+CONFIGURACION_COLUMN_LAST_UPDATE+"] text not null DEFAULT '';";
	/**
	 * When both ALTERs succeed, this column lands after lastUpdate, giving the order id, urlWS,
	 * companyID, signKEY, licenseKEY, lastUpdate, urlWSJSuite for any code that reads columns by
	 * index.
	 */
	private static final String TABLE_UPDATE_CONFIGURACION2 ="ALTER TABLE ["+TABLE_CONFIGURACION+"] ADD ["+CONFIGURACION_COLUMN_URL_WS_JSUITE+"] text not null DEFAULT '';";
	
	//****************     TABLA DeviceInfo    ****************//
	public static final String TABLE_DEVICE_INFO = "DeviceInfo";
	/**
	 * Filled by autoincrement on insert, like the other autoincrement ids in this schema.
	 */
	public static final String DEVICE_INFO_COLUMN_ID = "id";
	public static final String DEVICE_INFO_COLUMN_ANDROID_ID = "androidId";
	public static final String DEVICE_INFO_COLUMN_ANDROID_MODEL = "androidModel";
	public static final String DEVICE_INFO_COLUMN_ANDROID_VERSION = "androidVersion";
	public static final String DEVICE_INFO_COLUMN_EASYFLASH_ID = "easyflashId";
	public static final String DEVICE_INFO_COLUMN_EASYFLASH_MODEL = "easyflashModel";
	public static final String DEVICE_INFO_COLUMN_EASYFLASH_VERSION = "easyflashVersion";
	public static final String DEVICE_INFO_COLUMN_JVEMO_VERSION = "jvemoVersion";
	public static final String DEVICE_INFO_COLUMN_JCONTA_VERSION = "jcontaVersion";
	
	/**
	 * The table's columns follow this string, not the declaration order of the constants.
	 * jvemoVersion comes fourth, before the three easyflash columns, and that matters for cursor
	 * indexes and inserts without column names. Every column except id is NOT NULL with no
	 * default.
	 */
	private static final String TABLE_CREATE_DEVICE_INFO ="create table if not exists"
		+ " " + TABLE_DEVICE_INFO + "("
		        + DEVICE_INFO_COLUMN_ID + " integer primary key autoincrement, "
		        + DEVICE_INFO_COLUMN_ANDROID_ID + " text not null, "
		        + DEVICE_INFO_COLUMN_ANDROID_MODEL + " text not null, "
		        + DEVICE_INFO_COLUMN_ANDROID_VERSION + " text not null, "
		        + DEVICE_INFO_COLUMN_JVEMO_VERSION + " text not null, "   
		        + DEVICE_INFO_COLUMN_EASYFLASH_ID + " text not null, "
		        + DEVICE_INFO_COLUMN_EASYFLASH_MODEL + " text not null, "
		        + DEVICE_INFO_COLUMN_EASYFLASH_VERSION + " text not null, "
		        + DEVICE_INFO_COLUMN_JCONTA_VERSION + " text not null"
		        +");";
	
	//****************     TABLA RUTAS    ****************//
	public static final String TABLE_RUTAS = "Rutas";
	/**
	 * Surrogate key, separate from codigo.
	 */
	public static final String RUTA_COLUMN_ID = "id";
	public static final String RUTA_COLUMN_CODIGO = "codigo";
	public static final String RUTA_COLUMN_NOMBRE = "nombre";
	
	/**
	 * Nothing in this schema makes codigo unique, so two routes may share a codigo.
	 */
	private static final String TABLE_CREATE_RUTAS ="create table if not exists"
	+ " " + TABLE_RUTAS + "("
	        + RUTA_COLUMN_ID + " integer not null primary key autoincrement, "
	        + RUTA_COLUMN_CODIGO + " integer not null, "
	        + RUTA_COLUMN_NOMBRE + " text not null"
	        +");";
	
	//****************     TABLA PRODUCTOS    ****************//
	public static final String TABLE_PRODUCTOS = "Productos";
	public static final String PRODUCTO_COLUMN_ID = "id";
	public static final String PRODUCTO_COLUMN_CODIGO = "codigo";
	public static final String PRODUCTO_COLUMN_NOMBRE = "nombre";
	/**
	 * The only nullable Productos column, since it lacks NOT NULL.
	 */
	public static final String PRODUCTO_COLUMN_PRECIO = "precio";
	
	/**
	 * codigo and nombre must be supplied on insert, while precio may be left null.
	 */
	private static final String TABLE_CREATE_PRODUCTOS ="create table if not exists"
	+ " " + TABLE_PRODUCTOS + "("
	        + PRODUCTO_COLUMN_ID + " integer not null primary key autoincrement, "
	        + PRODUCTO_COLUMN_CODIGO + " integer not null, "
	        + PRODUCTO_COLUMN_NOMBRE + " text not null, "
	        + PRODUCTO_COLUMN_PRECIO + " integer"
	        +");";
	
	
	//****************     TABLA MAQUINAS    ****************//
	public static final String TABLE_MAQUINAS = "Maquinas";
	/**
	 * Required, but it is not the key, so several Maquinas rows may carry the same id.
	 */
	public static final String MAQUINA_COLUMN_ID = "id";
	public static final String MAQUINA_COLUMN_EMPLAZAMIENTO= "emplazamiento";
	public static final String MAQUINA_COLUMN_LOCALIZACION = "localizacion";
	public static final String MAQUINA_COLUMN_TIPO = "tipo";
	public static final String MAQUINA_COLUMN_NOMBREPC = "nombrePC";
	public static final String MAQUINA_COLUMN_TELEFONOPC = "telefonoPC";
	public static final String MAQUINA_COLUMN_VISITADA = "visitada";
	/**
	 * This is the table's primary key, not MAQUINA_COLUMN_ID.
	 */
	public static final String MAQUINA_COLUMN_AUTO_ID = "autoid"; 
	
	
	/**
	 * autoid is declared integer primary key without autoincrement, which makes it SQLite's rowid.
	 * An insert that omits it gets the current largest rowid plus one, and values freed by
	 * deleting the top row can be handed out again. The remaining columns apart from id accept
	 * null.
	 */
	private static final String TABLE_CREATE_MAQUINAS ="create table if not exists"
	+ " " + TABLE_MAQUINAS + "("
	        + MAQUINA_COLUMN_ID + " integer not null, "
	        + MAQUINA_COLUMN_EMPLAZAMIENTO + " text, "		//!!!!!!!!!!!!!!!!!!!!  HAY QUE CAMBIARLO MAS ADELANTE A INTEGER
	        + MAQUINA_COLUMN_LOCALIZACION + " text, "
	        + MAQUINA_COLUMN_TIPO + " text, " 			//PONERLO SIN TYPO
	        + MAQUINA_COLUMN_NOMBREPC + " text, "
	        + MAQUINA_COLUMN_TELEFONOPC + " text, "
	        + MAQUINA_COLUMN_AUTO_ID + " integer not null primary key"
	        +");";
	
	/**
	 * The column has integer affinity, so the quoted default '0' is stored as the integer 0 in
	 * existing and new rows.
	 */
	private static final String TABLE_UPDATE_MAQUINAS ="ALTER TABLE ["+TABLE_MAQUINAS+"] ADD ["+MAQUINA_COLUMN_VISITADA+"] integer not null DEFAULT '0';";
		
	//****************     TABLA MAESTRO MAQUINAS    ****************//
	public static final String TABLE_MAESTRO_MAQUINAS = "MaestroMaquinas";
	/**
	 * This is the primary key even though it is declared last, and as integer primary key it is
	 * the rowid, filled by SQLite when an insert omits it.
	 */
	public static final String MAESTRO_MAQUINA_COLUMN_ID = "id";
	public static final String MAESTRO_MAQUINA_COLUMN_CODE = "code";
	public static final String MAESTRO_MAQUINA_COLUMN_SERIALNUMBER = "serialNumber";
	public static final String MAESTRO_MAQUINA_COLUMN_LOCATION = "location";
	public static final String MAESTRO_MAQUINA_COLUMN_ADDRESS = "address";
	public static final String MAESTRO_MAQUINA_COLUMN_POSTALCODE = "postalCode";
	public static final String MAESTRO_MAQUINA_COLUMN_TYPE = "type";
	
	/**
	 * code is the only other required column, and the descriptive fields such as serialNumber,
	 * address and type accept null.
	 */
	private static final String TABLE_CREATE_MAESTRO_MAQUINAS ="create table if not exists"
	+ " " + TABLE_MAESTRO_MAQUINAS + "("
	  		+ MAESTRO_MAQUINA_COLUMN_CODE + " integer not null, "  
	  		+ MAESTRO_MAQUINA_COLUMN_SERIALNUMBER + " text, "
	  		+ MAESTRO_MAQUINA_COLUMN_LOCATION + " text, "
	  		+ MAESTRO_MAQUINA_COLUMN_ADDRESS + " text, "
	  		+ MAESTRO_MAQUINA_COLUMN_POSTALCODE + " text, "
	  		+ MAESTRO_MAQUINA_COLUMN_TYPE + " text, "
	  		+ MAESTRO_MAQUINA_COLUMN_ID + " integer not null primary key"
	+");";

	//****************             TABLA MAQUINAS EN PROGRESO   ****************//
	public static final String TABLE_MAQUINASENPROGRESO = "MaquinasEnProgreso";
	/**
	 * Autoincrement key, so ids keep rising and are not reused.
	 */
	public static final String MAQUINASENPROGRESO_COLUMN_ID = "id";
	public static final String MAQUINASENPROGRESO_COLUMN_IDMAQUINA = "idMaquina";
	public static final String MAQUINASENPROGRESO_COLUMN_FECHAINICIO = "fechaInicio";
	public static final String MAQUINASENPROGRESO_COLUMN_FECHAFIN = "fechaFin";
	public static final String MAQUINASENPROGRESO_COLUMN_CODIGOBOLSAMONEDAS = "codigoBolsaMonedas";
	public static final String MAQUINASENPROGRESO_COLUMN_CODIGOBOLSABILLETES = "codigoBolsaBilletes";
	public static final String MAQUINASENPROGRESO_COLUMN_IMPORTEBOLSAMONEDAS = "importeBolsaMonedas";
	public static final String MAQUINASENPROGRESO_COLUMN_IMPORTEBOLSABILLETES = "importeBolsaBilletes";
	public static final String MAQUINASENPROGRESO_COLUMN_COMENTARIO = "comentario";
	public static final String MAQUINASENPROGRESO_COLUMN_FINALIZADA = "finalizada";
	public static final String MAQUINASENPROGRESO_COLUMN_ENVIADA = "enviada";
	
	
	/**
	 * fechaInicio, comentario, finalizada and enviada are NOT NULL with no default and must be
	 * given on every insert. fechaFin and the four bag code and amount columns may stay null until
	 * they are set by a later update.
	 */
	private static final String TABLE_CREATE_MAQUINASENPROGRESO ="create table if not exists"
	+ " " + TABLE_MAQUINASENPROGRESO + "("
    		+ MAQUINASENPROGRESO_COLUMN_ID + " integer not null primary key autoincrement, "
    		+ MAQUINASENPROGRESO_COLUMN_IDMAQUINA + " integer not null, "
        	+ MAQUINASENPROGRESO_COLUMN_FECHAINICIO + " text not null, "
        	+ MAQUINASENPROGRESO_COLUMN_FECHAFIN + " text, "
        	+ MAQUINASENPROGRESO_COLUMN_CODIGOBOLSAMONEDAS + " integer, "
        	+ MAQUINASENPROGRESO_COLUMN_CODIGOBOLSABILLETES + " integer, "
        	+ MAQUINASENPROGRESO_COLUMN_IMPORTEBOLSAMONEDAS + " integer, "
        	+ MAQUINASENPROGRESO_COLUMN_IMPORTEBOLSABILLETES + " integer, "
        	+ MAQUINASENPROGRESO_COLUMN_COMENTARIO + " text not null, "
        	+ MAQUINASENPROGRESO_COLUMN_FINALIZADA + " integer not null, "
        	+ MAQUINASENPROGRESO_COLUMN_ENVIADA + " integer not null"
	+");";
	
	
	
	
	//****************     TABLA MOVIMIENTOS    ****************//
	public static final String TABLE_MOVIMIENTOS = "Movimientos";
	public static final String MOVIMIENTO_COLUMN_ID = "id"; //id autoincrement
	/**
	 * Holds a MaquinasEnProgreso id by value, with no foreign key constraint.
	 */
	public static final String MOVIMIENTO_COLUMN_IDMAQUINAENPROGRESO= "idMaquinaEnProgreso";
	public static final String MOVIMIENTO_COLUMN_IDMAQUINA= "idMaquina";
	public static final String MOVIMIENTO_COLUMN_IDPRODUCTO= "idProducto"; //ENCARGADO SI HAY QUE QUITAR ALGO EN LA RECARGA
	public static final String MOVIMIENTO_COLUMN_IDSELECCION= "idSeleccion";
	public static final String MOVIMIENTO_COLUMN_TIPO= "tipo"; // VENTA O CORRECCIÓN
	public static final String MOVIMIENTO_COLUMN_FECHA= "fecha";
	/**
	 * Declared float, which gives the column REAL affinity, while mermas and caducados are
	 * integers.
	 */
	public static final String MOVIMIENTO_COLUMN_CANTIDAD= "cantidad";
	public static final String MOVIMIENTO_COLUMN_MERMAS= "mermas";
	public static final String MOVIMIENTO_COLUMN_CADUCADOS= "caducados";
	
	/**
	 * Every column except the autoincrement id is NOT NULL with no default. This string, like the
	 * PosicionesGPS one, has no trailing semicolon, which execSQL accepts for a single statement.
	 */
	private static final String TABLE_CREATE_MOVIMIENTOS ="create table if not exists"
	+ " " + TABLE_MOVIMIENTOS + "("
        	+ MOVIMIENTO_COLUMN_ID + " integer not null primary key autoincrement, "
        	+ MOVIMIENTO_COLUMN_IDMAQUINAENPROGRESO + " integer not null, " 
        	+ MOVIMIENTO_COLUMN_IDMAQUINA + " integer not null, "
        	+ MOVIMIENTO_COLUMN_IDPRODUCTO + " integer not null, "
        	+ MOVIMIENTO_COLUMN_IDSELECCION + " text not null, "  //PONERLO INTEGER MAS ADELANTE
        	+ MOVIMIENTO_COLUMN_TIPO + " text not null, "
        	+ MOVIMIENTO_COLUMN_FECHA + " text not null, "
        	+ MOVIMIENTO_COLUMN_CANTIDAD + " float not null, "
        	+ MOVIMIENTO_COLUMN_MERMAS + " integer not null, "
        	+ MOVIMIENTO_COLUMN_CADUCADOS + " integer not null"
	+")";
	
	
	//****************     TABLA TIPOS MAQUINA    ****************//
	public static final String TABLE_TIPOSMAQUINA = "TiposMaquina";
	public static final String TIPOSMAQUINA_COLUMN_ID = "id";
	/**
	 * A separate code column, so the autoincrement id and idTipo can differ for the same row.
	 */
	public static final String TIPOSMAQUINA_COLUMN_IDTIPO = "idTipo";
	public static final String TIPOSMAQUINA_COLUMN_TIPO= "tipo";
	
	/**
	 * Both idTipo and tipo are required, and no uniqueness rule stops a type code from repeating.
	 */
	private static final String TABLE_CREATE_TIPOSMAQUINA ="create table if not exists"
	+ " " + TABLE_TIPOSMAQUINA + "("
        	+ TIPOSMAQUINA_COLUMN_ID + " integer not null primary key autoincrement, "
        	+ TIPOSMAQUINA_COLUMN_IDTIPO + " integer not null, " 
        	+ TIPOSMAQUINA_COLUMN_TIPO + " text not null"
	+");";
	
	//****************     TABLA COMENTARIOS    ****************//
	//		YA NO SE UTILIZA, SE HACE TODO EN EL MISMO TIEMPO
	public static final String TABLE_COMENTARIOS = "Comentarios";
	public static final String COMENTARIO_COLUMN_ID = "id"; //id autoincrement
	public static final String COMENTARIO_COLUMN_IDMAQUINAENPROGRESO= "idMaquinaEnProgreso";
	public static final String COMENTARIO_COLUMN_COMENTARIO= "comentario";
	
	private static final String TABLE_CREATE_COMENTARIOS ="create table if not exists"
	+ " " + TABLE_COMENTARIOS + "("
	        + COMENTARIO_COLUMN_ID + " integer primary key autoincrement, "
	        + COMENTARIO_COLUMN_IDMAQUINAENPROGRESO + " integer not null, "
	        + COMENTARIO_COLUMN_COMENTARIO + " text not null"
	+");";

	//****************      TABLA MAQUINAS RUTA  ****************//
	public static final String TABLE_MAQUINASRUTA = "MaquinasRuta";
	public static final String MAQUINASRUTA_COLUMN_ID = "id";
	public static final String MAQUINASRUTA_COLUMN_IDMAQUINA = "idMaquina";
	/**
	 * Each row pairs one machine with one route, so a machine on several routes has several rows.
	 */
	public static final String MAQUINASRUTA_COLUMN_IDRUTA = "idRuta";
	
	/**
	 * Neither a unique constraint nor foreign keys are declared, so the same idMaquina and idRuta
	 * pair may be inserted twice.
	 */
	private static final String TABLE_CREATE_MAQUINASRUTA ="create table if not exists"
	+ " " + TABLE_MAQUINASRUTA + "("
	        + MAQUINASRUTA_COLUMN_ID + " integer not null primary key autoincrement, "
	        + MAQUINASRUTA_COLUMN_IDMAQUINA + " integer not null, "
	        + MAQUINASRUTA_COLUMN_IDRUTA + " integer not null"
	+");";
	
	//****************      TABLA SELECCION MÁQUINA  ****************//
	public static final String TABLE_SELECCIONMAQUINA = "SeleccionMaquina";
	public static final String SELECCIONMAQUINA_COLUMN_ID = "id";
	public static final String SELECCIONMAQUINA_COLUMN_IDPRODUCTO = "idProducto";
	public static final String SELECCIONMAQUINA_COLUMN_IDMAQUINA = "idMaquina";
	public static final String SELECCIONMAQUINA_COLUMN_IDSELECCION = "idSeleccion";
	/**
	 * Declared float, so the column stores REAL values.
	 */
	public static final String SELECCIONMAQUINA_COLUMN_PRECIO = "precio";
	public static final String SELECCIONMAQUINA_COLUMN_ULTIMOSTOCK = "ultimoStock";
	public static final String SELECCIONMAQUINA_COLUMN_ULTIMOTOTAL = "ultimoTotal";
	public static final String SELECCIONMAQUINA_COLUMN_ESTADO = "estado";
	/**
	 * Not part of the CREATE string. It is added only by TABLE_UPDATE_SELECCIONMAQUINA.
	 */
	public static final String SELECCIONMAQUINA_COLUMN_PRECIO_TARJETA = "precioTarjeta";

	/**
	 * All eight columns are NOT NULL, and only id is filled automatically.
	 */
	private static final String TABLE_CREATE_SELECCIONMAQUINA ="create table if not exists"
	+ " " + TABLE_SELECCIONMAQUINA + "("
	        + SELECCIONMAQUINA_COLUMN_ID + " integer not null primary key autoincrement, "
	        + SELECCIONMAQUINA_COLUMN_IDPRODUCTO + " integer not null, "
	        + SELECCIONMAQUINA_COLUMN_IDMAQUINA + " integer not null, "
	        + SELECCIONMAQUINA_COLUMN_IDSELECCION + " integer not null, " 
	        + SELECCIONMAQUINA_COLUMN_PRECIO + " float not null, "
	        + SELECCIONMAQUINA_COLUMN_ULTIMOSTOCK + " integer not null, "
	        + SELECCIONMAQUINA_COLUMN_ULTIMOTOTAL + " integer not null, "
	        + SELECCIONMAQUINA_COLUMN_ESTADO + " integer not null" 
	+");";
	
	/**
	 * DEFAULT 0 satisfies SQLite's rule that an added NOT NULL column needs a non-null default.
	 */
	private static final String TABLE_UPDATE_SELECCIONMAQUINA ="ALTER TABLE ["+TABLE_SELECCIONMAQUINA+"] ADD ["+SELECCIONMAQUINA_COLUMN_PRECIO_TARJETA+"] float not null DEFAULT 0;";

	//****************     TABLA LECTURAS MAQUINA    ****************//
	public static final String TABLE_LECTURASMAQUINA = "LecturasMaquina";
	public static final String LECTURASMAQUINA_COLUMN_ID = "id";
	public static final String LECTURASMAQUINA_COLUMN_IDMAQUINA = "idMaquina";
	public static final String LECTURASMAQUINA_COLUMN_FECHALECTURA = "fechaLectura";
	public static final String LECTURASMAQUINA_COLUMN_NOMBREFICHERO = "nombreFichero";
	/**
	 * Stored as an integer, and it must be given on insert because it has no default.
	 */
	public static final String LECTURASMAQUINA_COLUMN_ENVIADASERVIDOR = "enviadaServidor";
	public static final String LECTURASMAQUINA_COLUMN_IDUSUARIO = "idUsuario";
	public static final String LECTURASMAQUINA_COLUMN_CODIGOBOLSA = "codigoBolsa";

	/**
	 * idMaquina, enviadaServidor and idUsuario are required. The reading date, file name and
	 * codigoBolsa may be null.
	 */
	private static final String TABLE_CREATE_LECTURAS_MAQUINA ="create table if not exists"
	+ " " + TABLE_LECTURASMAQUINA + "("
	        + LECTURASMAQUINA_COLUMN_ID + " integer not null primary key autoincrement, "
	        + LECTURASMAQUINA_COLUMN_IDMAQUINA + " integer not null, "
	        + LECTURASMAQUINA_COLUMN_FECHALECTURA + " text, "
	        + LECTURASMAQUINA_COLUMN_NOMBREFICHERO + " text, " 
	        + LECTURASMAQUINA_COLUMN_ENVIADASERVIDOR + " integer not null, "
	        + LECTURASMAQUINA_COLUMN_IDUSUARIO + " integer not null, "
	        + LECTURASMAQUINA_COLUMN_CODIGOBOLSA + " text"
	+");";
	
	//****************     TABLA DISPOSITIVOS BLUETOOTH    ****************//	
	public static final String TABLE_DISPOSITIVOS = "DispositivosBluetooth";
	/**
	 * Nullable and not unique, so the same device address can be stored in more than one row.
	 */
	public static final String DISPOSITIVOS_COLUMN_DIRECCION = "direccionDispositivo";
	public static final String DISPOSITIVOS_COLUMN_ID = "id";
	public static final String DISPOSITIVOS_COLUMN_NOMBRE = "nombreDispositivo";
	
	/**
	 * Only id is required, and a row can hold just an address, just a name or neither.
	 */
	private static final String TABLE_CREATE_DISPOSITIVOS ="create table if not exists"
		+ " " + TABLE_DISPOSITIVOS + "("
		        + DISPOSITIVOS_COLUMN_ID + " integer not null primary key autoincrement, "
		        + DISPOSITIVOS_COLUMN_DIRECCION + " text, "
		        + DISPOSITIVOS_COLUMN_NOMBRE + " text"
		+");";
	
	
	//****************     TABLA INVENTARIOS    ****************//
	//Para el caso de reponedor
	
	public static final String TABLE_INVENTARIOS = "Inventarios";
	public static final String INVENTARIO_COLUMN_ID = "id";
	public static final String INVENTARIO_COLUMN_IDMAQUINAENPROGRESO = "idMaquinaEnProgreso";
	public static final String INVENTARIO_COLUMN_IDPRODUCTO = "idProducto";
	public static final String INVENTARIO_COLUMN_STOCKACTUAL = "stockActual";
	
	
	private static final String TABLE_CREATE_INVENTARIOS ="create table if not exists"
	+ " " + TABLE_INVENTARIOS + "("
	        + INVENTARIO_COLUMN_ID + " integer not null primary key autoincrement, "
	        + INVENTARIO_COLUMN_IDMAQUINAENPROGRESO + " integer not null, "
	        + INVENTARIO_COLUMN_IDPRODUCTO + " integer not null, " 
	        + INVENTARIO_COLUMN_STOCKACTUAL + " integer not null"
	+");";
	
	//****************     TABLA POSICIONES GPS    ****************//	
	public static final String TABLE_POSICIONES_GPS = "PosicionesGPS";
	public static final String POSICION_COLUMN_ID = "id";
	public static final String POSICION_COLUMN_IDREPONEDOR = "idReponedor";
	public static final String POSICION_COLUMN_IDMAQUINA = "idMaquina";
	public static final String POSICION_COLUMN_TIPOPOSICION = "tipoPosicion";
	public static final String POSICION_COLUMN_FECHA = "fecha";
	/**
	 * Declared float, so latitude and longitude are stored with REAL affinity.
	 */
	public static final String POSICION_COLUMN_LATITUD = "latitud";
	public static final String POSICION_COLUMN_LONGITUD = "longitud";
	public static final String POSICION_COLUMN_INFOPOSICION = "infoPosicion";
	public static final String POSICION_COLUMN_ENVIADASERVIDOR = "enviadaServidor";

	/**
	 * Every column except infoPosicion must be supplied on insert, including enviadaServidor,
	 * which has no default.
	 */
	private static final String TABLE_CREATE_POSICIONES_GPS ="create table if not exists"
	+ " " + TABLE_POSICIONES_GPS + "("
	        + POSICION_COLUMN_ID + " integer not null primary key autoincrement, "
	        + POSICION_COLUMN_IDREPONEDOR + " integer not null, "
	        + POSICION_COLUMN_IDMAQUINA + " integer not null, "
	        + POSICION_COLUMN_TIPOPOSICION + " integer not null, "
	        + POSICION_COLUMN_FECHA + " text not null, "
	        + POSICION_COLUMN_LATITUD + " float not null, "
	        + POSICION_COLUMN_LONGITUD + " float not null, "
	        + POSICION_COLUMN_INFOPOSICION + " text, "
	        + POSICION_COLUMN_ENVIADASERVIDOR + " integer not null" 
	        
	+")";
	
	//****************     TABLA RECARGAS    ****************//
	//Para saber cuáles se han hecho
	
	public static final String TABLE_RECARGAS = "Recargas";
	public static final String RECARGA_COLUMN_ID = "id";
	public static final String RECARGA_COLUMN_IDMAQUINAENPROGRESO = "idMaquinaEnProgreso";
	public static final String RECARGA_COLUMN_IDPRODUCTO = "idProducto";
	public static final String RECARGA_COLUMN_STOCKANTERIOR = "stockAnterior";
	public static final String RECARGA_COLUMN_STOCKRECARGADO = "stockRecargado";
	
	
	private static final String TABLE_CREATE_RECARGAS ="create table if not exists"
	+ " " + TABLE_RECARGAS + "("
	        + RECARGA_COLUMN_ID + " integer not null primary key autoincrement, "
	        + RECARGA_COLUMN_IDMAQUINAENPROGRESO + " integer not null, "
	        + RECARGA_COLUMN_IDPRODUCTO + " integer not null, " 
	        + RECARGA_COLUMN_STOCKANTERIOR + " float not null, "
	        + RECARGA_COLUMN_STOCKRECARGADO + " float not null"
	+");";
	
	
	//****************     TABLA AJUSTESUSUARIOS    ****************//    AQUI GUARDO LOS DÍAS Y HORAS DE Trabajo    
	public static final String TABLE_AJUSTESUSUARIO = "AjustesUsuario";
	public static final String AJUSTESUSUARIO_COLUMN_ID = "id";
	public static final String AJUSTESUSUARIO_COLUMN_IDUSUARIO = "idUsuario";
	public static final String AJUSTESUSUARIO_COLUMN_HORA_INICIAL = "horaInicial";
	public static final String AJUSTESUSUARIO_COLUMN_HORA_FINAL = "horaFinal";
	/**
	 * Stored as free text, with no format enforced by the schema.
	 */
	public static final String AJUSTESUSUARIO_COLUMN_DIAS = "diasTrabajo";
	
	/**
	 * Only idUsuario is required, and the start hour, end hour and working days may be null.
	 */
	private static final String TABLE_CREATE_AJUSTES_USUARIO ="create table if not exists"
		+ " " + TABLE_AJUSTESUSUARIO + "("
		        + AJUSTESUSUARIO_COLUMN_ID + " integer not null primary key autoincrement, "
		        + AJUSTESUSUARIO_COLUMN_IDUSUARIO + " integer not null, "
		        + AJUSTESUSUARIO_COLUMN_HORA_INICIAL + " text, "
		        + AJUSTESUSUARIO_COLUMN_HORA_FINAL + " text, "
		        + AJUSTESUSUARIO_COLUMN_DIAS + " text"
		+");";
	
	//****************     TABLA MACHINEINFO    ****************//
	
	public static final String TABLE_MACHINEINFO = "MachineInfo";
	public static final String MACHINEINFO_COLUMN_ID = "id";
	public static final String MACHINEINFO_COLUMN_CODE = "code";
	public static final String MACHINEINFO_COLUMN_LOCATION_CODE = "locationCode";
	public static final String MACHINEINFO_COLUMN_SERIAL_NUMBER = "serialNumber";
	public static final String MACHINEINFO_COLUMN_TYPE_CODE = "typeCode";
	public static final String MACHINEINFO_COLUMN_TYPE_NAME = "typeName";
	public static final String MACHINEINFO_COLUMN_SUBTYPE_CODE = "subtypeCode";
	public static final String MACHINEINFO_COLUMN_SUBTYPE_NAME = "subtypeName";
	/**
	 * A required integer, like the other code columns in this table.
	 */
	public static final String MACHINEINFO_COLUMN_CHANNELS_NUMBER = "channelsNumber";
	public static final String MACHINEINFO_COLUMN_INSTALLATION_DATE = "installationDate";
	
	/**
	 * The four code columns and channelsNumber are NOT NULL, while serialNumber, both names and
	 * installationDate accept null.
	 */
	private static final String TABLE_CREATE_MACHINEINFO ="create table if not exists"
		+ " " + TABLE_MACHINEINFO + "("
		        + MACHINEINFO_COLUMN_ID + " integer not null primary key autoincrement, "
		        + MACHINEINFO_COLUMN_CODE + " integer not null, "
		        + MACHINEINFO_COLUMN_LOCATION_CODE + " integer not null, "
		        + MACHINEINFO_COLUMN_SERIAL_NUMBER + " text, "
		        + MACHINEINFO_COLUMN_TYPE_CODE + " integer not null, "
		        + MACHINEINFO_COLUMN_TYPE_NAME + " text, "
		        + MACHINEINFO_COLUMN_SUBTYPE_CODE + " integer not null, "
		        + MACHINEINFO_COLUMN_SUBTYPE_NAME + " text, "
		        + MACHINEINFO_COLUMN_CHANNELS_NUMBER + " integer not null, "
		        + MACHINEINFO_COLUMN_INSTALLATION_DATE + " text"
		+");";
	
	//****************     TABLA LOCATIONINFO    ****************//
	
	public static final String TABLE_LOCATIONINFO = "LocationInfo";
	public static final String LOCATIONINFO_COLUMN_ID = "id";
	public static final String LOCATIONINFO_COLUMN_CODE = "code";
	public static final String LOCATIONINFO_COLUMN_NAME = "name";
	public static final String LOCATIONINFO_COLUMN_ADDRESS = "address";
	public static final String LOCATIONINFO_COLUMN_CITY = "city";
	public static final String LOCATIONINFO_COLUMN_PROVINCE = "province";
	/**
	 * Declared integer and NOT NULL, unlike MaestroMaquinas postalCode, which is nullable text.
	 */
	public static final String LOCATIONINFO_COLUMN_POSTAL_CODE = "postalCode";
	public static final String LOCATIONINFO_COLUMN_GPS = "gps";
	
	/**
	 * Only code and postalCode are required, and gps is kept as a single text value.
	 */
	private static final String TABLE_CREATE_LOCATIONINFO ="create table if not exists"
			+ " " + TABLE_LOCATIONINFO + "("
			        + LOCATIONINFO_COLUMN_ID + " integer not null primary key autoincrement, "
			        + LOCATIONINFO_COLUMN_CODE + " integer not null, "
			        + LOCATIONINFO_COLUMN_NAME + " text, "
			        + LOCATIONINFO_COLUMN_ADDRESS + " text, "
			        + LOCATIONINFO_COLUMN_CITY + " text, "
			        + LOCATIONINFO_COLUMN_PROVINCE + " text, "
			        + LOCATIONINFO_COLUMN_POSTAL_CODE + " integer not null, "
			        + LOCATIONINFO_COLUMN_GPS + " text"
			+");";
	
	//****************     TABLA INFOVISITA    ****************//
	
	public static final String TABLE_INFOVISITA = "InfoVisita";
	/**
	 * The name _id matches the row id column that Android's CursorAdapter requires in a cursor.
	 */
	public static final String INFOVISITA_COLUMN_ID= "_id";
	public static final String INFOVISITA_COLUMN_ID_RUTA = "_idRuta";
	public static final String INFOVISITA_COLUMN_ID_USUARIO = "_idUsuario";
	public static final String INFOVISITA_COLUMN_COD_BOLSA = "_codBolsa";
	public static final String INFOVISITA_COLUMN_COD_MAQUINA = "_codMaquina";
	/**
	 * Declared float, so dates in this table are kept as REAL values, not as text like the other
	 * tables.
	 */
	public static final String INFOVISITA_COLUMN_FECHA = "_fecha";
	public static final String INFOVISITA_COLUMN_TOTAL_VENTAS = "_totalVentas";
	/**
	 * An insert that omits this column gets 0, since integer affinity turns the quoted default '0'
	 * into the number 0.
	 */
	public static final String INFOVISITA_COLUMN_ASOCIADA = "_asociada";
	
	/**
	 * Every column except _codBolsa is NOT NULL, and only _id and _asociada are filled
	 * automatically.
	 */
	private static final String TABLE_CREATE_INFO_VISITA ="create table if not exists"
			+ " " + TABLE_INFOVISITA + "("
			        + INFOVISITA_COLUMN_ID + " integer not null primary key autoincrement, "
			        + INFOVISITA_COLUMN_ID_RUTA + " integer not null, "
			        + INFOVISITA_COLUMN_ID_USUARIO + " integer not null, "
			        + INFOVISITA_COLUMN_COD_BOLSA+ " text, "
			        + INFOVISITA_COLUMN_COD_MAQUINA + " integer not null, "
			        + INFOVISITA_COLUMN_FECHA + " float not null, "
			        + INFOVISITA_COLUMN_TOTAL_VENTAS + " integer not null, "
			        + INFOVISITA_COLUMN_ASOCIADA + " integer not null default '0'"
			+");";
	
}
