/*
 * Checks the typed login and password against the server's CheckUserLogin call, made
 * asynchronously through MainActivity's shared web service client. The reply arrives in the event
 * handler installed just before the call. An empty reply or a parse error shows an error, and a
 * missing or nonzero status shows the server's message. Status 0 with a user stores the session in
 * preferences, loads the user's settings, refreshes the menu and starts the master download. The
 * handler replaces vending.eventHandler and stays there for later calls on that client.
 */
package com.syrotix.bridenix;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.syrotix.XmlParsers.LoginXMLHandler;
import com.syrotix.model.Usuario;
import com.syrotix.vendingtrack.IWsdl2CodeEvents;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Login form. The server checks the user and password (CheckUserLogin); on success the user is
 * kept in MainActivity's preferences and the masters are downloaded, which leads on to the list of
 * the user's routes.
 */
public class LoginFragment extends Fragment {

    private EditText usuario;
    private EditText contrasena;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_login, container, false);
        usuario = (EditText) rootView.findViewById(R.id.editTextUsuario);
        contrasena = (EditText) rootView.findViewById(R.id.editTextContrasena);
        Button botonEntrar = (Button) rootView.findViewById(R.id.botonEntrar);
        botonEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entrar();
            }
        });
        return rootView;
    }

    private void entrar() {
        final MainActivity activity = (MainActivity) getActivity();
        // Only the login is trimmed; the password is used as typed, so leading or trailing spaces
        // count.
        final String login = usuario.getText().toString().trim();
        String password = contrasena.getText().toString();
        // The check runs after the trim, so a login of only spaces counts as empty.
        if (login.equals("") || password.equals("")) {
            activity.mostrarMensajeError("Introduzca el usuario y la contraseña");
            return;
        }
        activity.ocultarTeclado();
        // The password goes in as its Sha1.encryptPassword hash. Login "u1" gives
        // <data><login>u1</login><password>hash</password></data>.
        final String XML_LOGIN = "<data><login>" + login + "</login><password>" + Sha1.encryptPassword(password) + "</password></data>";
        // Installed before the call, so a reply can't reach an older handler.
        MainActivity.vending.eventHandler = new IWsdl2CodeEvents() {
            @Override
            public void Wsdl2CodeStartedRequest() {
            }

            @Override
            public void Wsdl2CodeEndedRequest() {
            }

            @Override
            public void Wsdl2CodeFinishedWithException(Exception ex) {
            }

            @Override
            public void Wsdl2CodeFinished(String methodName, Object Data) {
                // An empty string is the reply taken as "no answer from the server".
                if (Data.toString().equals("")) {
                    activity.mostrarMensajeError("Error al conectar con el servidor");
                    return;
                }
                LoginXMLHandler handler = new LoginXMLHandler();
                try {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XMLReader reader = factory.newSAXParser().getXMLReader();
                    reader.setContentHandler(handler);
                    reader.parse(new InputSource(new StringReader(Data.toString())));
                } catch (Exception e) {
                    activity.mostrarMensajeError("Error al procesar la respuesta del servidor");
                    return;
                }
                Usuario user = handler.getUser();
                // A missing status (null) counts as failure just like any code other than 0, and
                // so does a reply with no user; for example, status 1 shows getStatusMsg.
                if (handler.getStatus() == null || handler.getStatus() != 0 || user == null) {
                    activity.mostrarMensajeError(handler.getStatusMsg());
                    return;
                }
                // getPreferences is private to this activity's class. commit writes synchronously,
                // so login and idReponedor are stored before the download starts.
                SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putBoolean("logueado", true);
                editor.putString("login", login);
                editor.putLong("idReponedor", user.getId());
                editor.commit();
                // AjustesUsuarioDataSource.get opens the database itself and returns null when the
                // user has no settings row, so ajustesUsuario can be null after login.
                MainActivity.ajustesUsuario = MainActivity.ajustesUsuarioDataSource.get(user.getId());
                activity.invalidateOptionsMenu();
                activity.actualizaMaestroMaquinas(false);
            }
        };
        try {
            // The first argument hashes CompanyId, the request XML and Clavedefirma concatenated
            // in that order. It must be built from the same XML_LOGIN that is sent.
            MainActivity.vending.CheckUserLoginAsync(Sha1.encryptPassword(Globals.CompanyId + XML_LOGIN + Globals.Clavedefirma),
                    Globals.CompanyId, true, XML_LOGIN);
        } catch (Exception e) {
            // Only errors raised while starting the call land here; problems with the reply come
            // back through the handler above.
            activity.mostrarMensajeError("Error al conectar con el servidor");
        }
    }
}
