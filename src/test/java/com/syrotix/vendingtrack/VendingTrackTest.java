/*
 * Calls each VendingTrack operation directly, signed as the app signs, against the BackEndRule's
 * server, then checks the parsed replies and what the server stored. XML operations take a
 * signature from sign(), a company id, a flag and their XML payload; the GPS and external-data
 * operations take a SHA-1 over the JSON plus a suffix. A refused XML call returns an empty string
 * and a refused JSON call returns result type 2, where success gives type 1.
 */
package com.syrotix.vendingtrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.syrotix.bridenix.Globals;
import com.syrotix.bridenix.Sha1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackEndRule;
import backend.StandInServer;

/**
 * Each operation the app calls, through the client as the app calls it, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VendingTrackTest {

    @Rule
    public BackEndRule backEnd = new BackEndRule();

    private final VendingTrack vending = new VendingTrack();

    /**
     * SHA-1 of Globals.CompanyId, the payload and Globals.Clavedefirma, so any change to a payload
     * has to be signed again.
     */
    private static String sign(String payload) {
        return Sha1.encryptPassword(Globals.CompanyId + payload + Globals.Clavedefirma);
    }

    @Test
    public void xmlOperationsAnswerFromTheDataForTheRequest() {
        // User 5 gets routes 3 and 4 with their machine codes; route 7 belongs to no route of
        // theirs.
        String rutas = "<data><userId>5</userId></data>";
        String routes = vending.GetXMLUserRoutes(sign(rutas), 1, true, rutas);
        assertTrue(routes.contains("<route code=\"3\" name=\"Centro\"><machines><machine code=\"101\"/><machine code=\"102\"/></machines></route>"));
        assertTrue(routes.contains("<route code=\"4\""));
        assertFalse(routes.contains("<route code=\"7\""));

        // Only the listed machines 101 and 103 come back, with prices written with a comma
        // decimal, such as 1,20.
        String maquinas = "<data><userId>5</userId><machines>101,103</machines></data>";
        String machines = vending.GetXMLUserMachinesInfo(sign(maquinas), 1, true, maquinas);
        assertTrue(machines.contains("<machine a_id=\"101\" b_site=\"Oficinas Centro\" c_loc=\"Planta 1\" d_pc=\"PC-1\" e_type=\"Cafe\" f_typeId=\"2\"><selection a_sel=\"11\" b_prod=\"5\" c_price=\"1,20\" d_name=\"Agua 50cl\"/>"));
        assertTrue(machines.contains("a_id=\"103\""));
        assertFalse(machines.contains("a_id=\"102\""));

        // Location info is looked up by machine: 103 gives its serial and location 8, and no other
        // location is returned.
        String ubicacion = "<data><machines>103</machines></data>";
        String locations = vending.GetXMLMachinesLocationInfo(sign(ubicacion), 1, true, ubicacion);
        assertTrue(locations.contains("<machine code=\"103\" locationCode=\"8\"><serial>900103</serial>"));
        assertTrue(locations.contains("<location code=\"8\"><name>Hospital Norte</name>"));
        assertFalse(locations.contains("<location code=\"7\""));

        // Calls with no payload are signed over an empty payload; an empty type list still returns
        // result code 0.
        assertTrue(vending.GetXMLProducts(sign(""), 1, true).contains("<product code=\"6\" price=\"1,50\">Refresco cola</product>"));
        String tipos = "<data><machinesTypes></machinesTypes></data>";
        assertTrue(vending.GetXMLMachinesTypes(sign(tipos), 1, true, tipos).contains("<result><code>0</code>"));

        // The password travels as its SHA-1; CODIGO 0 means accepted and 1 means refused.
        String login = "<data><login>ana</login><password>" + Sha1.encryptPassword("ana123") + "</password></data>";
        assertTrue(vending.CheckUserLogin(sign(login), 1, true, login).contains("<CODIGO>0</CODIGO>"));
        String wrong = "<data><login>ana</login><password>" + Sha1.encryptPassword("x") + "</password></data>";
        assertTrue(vending.CheckUserLogin(sign(wrong), 1, true, wrong).contains("<CODIGO>1</CODIGO>"));
    }

    @Test
    public void machineMasterIsReadIntoMachines() {
        // GetMachines parses the master into Machine objects with code, serial and postal code as
        // numbers.
        GetMachinesResponse response = vending.GetMachines(sign(""), 1, true);
        assertEquals(4, response.machines.size());
        Machine first = response.machines.get(0);
        assertEquals(101, first.code);
        assertEquals(900101, first.serialNumber);
        assertEquals(28001, first.postalCode);
        assertEquals("Cafe", first.type);
    }

    @Test
    public void uploadedAuditFileIsKeptByteForByteWithItsMetadata() {
        // The bytes include 0x00, 0xFF and CR LF, so an exact match proves the file went through
        // as bytes, without text conversion.
        byte[] dat = {0x02, 'I', 'D', '1', 0x00, (byte) 0xFF, '\r', '\n'};
        VectorByte file = new VectorByte();
        for (byte b : dat) file.add(b);
        String metadata = "<data><filename>101.dat</filename><machine>101</machine><collectionBagId>123456789012</collectionBagId></data>";

        // Metadata travels as XML beside the file; the server keeps its fields in a map read back
        // by tag name.
        String reply = vending.UploadAuditFile(sign(metadata), 1, true, file, metadata);

        assertTrue(reply.startsWith("<response><result><code>0</code>"));
        StandInServer.Audit audit = backEnd.server.audits.get(0);
        assertArrayEquals(dat, audit.content);
        assertEquals("123456789012", audit.metadata.get("collectionBagId"));
    }

    @Test
    public void servicePublicOperationsStoreWhatTheyReceive() {
        // The stored point carries the head's EmployeeIdentifier beside its own fields, showing
        // the head is merged into each point; type 1 means accepted.
        String points = "{\"Head\":{\"EmployeeIdentifier\":5,\"License\":\"LIC-1\"},\"GPSPoints\":[{\"GPSPointsTypeId\":1,\"GPSPosition\":\"40.4, -3.7\"}]}";
        VectorServicePublicContractsMsjResult gps = vending.SetGPSPoints(Sha1.encryptPassword(points + "k3y"), points);
        assertEquals(1L, gps.get(0).typeId);
        JsonObject stored = backEnd.server.gpsPoints.get(0);
        assertEquals("40.4, -3.7", stored.get("GPSPosition").getAsString());
        assertEquals(5, stored.get("EmployeeIdentifier").getAsInt());

        // External data is stored whole, as one entry per call.
        String external = "{\"Head\":{\"CompanyIdentifier\":1},\"Locations\":[],\"Machines\":[{\"ExternalMachineId\":101}]}";
        VectorServicePublicContractsMsjResult result = vending.SetExternalData(Sha1.encryptPassword(external + "k3y"), external);
        assertEquals(1L, result.get(0).typeId);
        assertEquals(1, backEnd.server.externalData.size());
    }

    @Test
    public void aBadSignatureIsRefused() {
        // A hash over other text, and then a valid signature sent with company id 2, both get an
        // empty reply.
        assertEquals("", vending.GetXMLProducts(Sha1.encryptPassword("1otra"), 1, true));
        assertEquals("", vending.GetXMLProducts(sign(""), 2, true));
        String points = "{\"Head\":{},\"GPSPoints\":[]}";
        // A JSON call with the wrong suffix gets type 2 and nothing is stored.
        VectorServicePublicContractsMsjResult gps = vending.SetGPSPoints(Sha1.encryptPassword(points + "otra"), points);
        assertEquals(2L, gps.get(0).typeId);
        assertTrue(backEnd.server.gpsPoints.isEmpty());
    }
}
