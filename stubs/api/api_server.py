#!/usr/bin/env python3
"""Stand-in for the operator's API server (https://api.telecom.example/api/...).

Not the operator's server, which commands a phone network: a plain replacement that lets the
app's code run. It speaks the protocol of divers/Api.java (POST, form field "json", numbers
encoded with the table derived from the timestamp, a sha1 hash over the fields) and computes its
answers from the requests. Accounts live in memory, keyed by mobile number.

    python3 stubs/api/api_server.py [port]     (port 443 by default)

It serves HTTPS with the self-signed certificate cert.pem (key.pem) for api.telecom.example
and localhost; truststore.p12 (password "standin") holds that certificate for a JVM.

POST /operator/incoming-call with from=<mobile> plays the phone network: the customer's
verification call reached the line, and the account gets a new pin.
GET /operator/account?mobile=<mobile> shows an account as the operator sees it.
"""
import hashlib, json, os, random, ssl, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

API_KEY = "YOUR_API_KEY"
VERIFY_LINE = os.environ.get("VERIFY_LINE", "08001234567")   # the number a new customer calls
ACCESS_LINE = os.environ.get("ACCESS_LINE", "03022334455")   # the line a prepared call is dialled on
TARIFFS = [("00", "0.4900"), ("015", "0.1900"), ("016", "0.1900"), ("017", "0.1900"), ("", "0.0900")]

accounts = {}   # mobile -> {"bkto", "state": "call" | "pin" | "verified", "pinCode"}
tokens = {}     # mobile -> push token
lock = threading.Lock()


def sha1(text):
    return hashlib.sha1(text.encode("utf-8")).hexdigest()


def decode(encoded, table):
    return "".join("0123456789+"[table.index(c)] for c in encoded)


def refusal(result, message, title):
    return {"result": result, "errormessage": message, "title": title}


class Request:
    def __init__(self, data):
        self.data = data
        self.t = str(data.get("timestamp", ""))
        self.s1 = sha1(API_KEY + self.t)
        self.table = ""
        for c in self.s1[10:] + "0123456789abcdef":
            if c not in self.table and len(self.table) < 11:
                self.table += c

    def signed(self, *fields):
        return self.data.get("hash") == sha1("".join(str(self.data.get(f, "")) for f in fields) + self.t + self.s1)

    def number(self, field):
        return decode(self.data.get(field, ""), self.table)


def register(req):
    bkto, mobile = req.number("bkto"), req.number("mobile")
    account = accounts.get(mobile)
    if account and account["bkto"] != bkto:
        return refusal(0, "Diese Mobilnummer ist bereits mit einer anderen Kundennummer registriert.", "Registrierung")
    accounts[mobile] = {"bkto": bkto, "state": "call", "pinCode": ""}
    return {"result": 1}


def known(req):
    account = accounts.get(req.number("mobile"))
    return account if account and account["bkto"] == req.number("bkto") else None


def check(req):
    account = known(req)
    if account is None:
        return refusal(-1, "Kundennummer und Mobilnummer passen nicht zusammen.", "Konto unbekannt")
    if account["state"] == "call":
        return {"result": 0, "phonenumber": VERIFY_LINE}
    if account["state"] == "pin":
        return {"result": 2, "pinCode": account["pinCode"]}
    return {"result": 1}


def verify(req):
    account = known(req)
    if account is None or account["state"] != "pin" or account["pinCode"] != req.data.get("pinCode"):
        return refusal(-1, "Der Pincode konnte nicht bestätigt werden.", "Verifizierung fehlgeschlagen")
    account["state"] = "verified"
    return {"result": 1}


def call(req):
    account = accounts.get(req.number("aNum"))
    if account is None or account["state"] != "verified":
        return refusal(0, "Ihr Konto ist noch nicht freigeschaltet.", "Anruf nicht möglich")
    bnum = req.number("bNum")
    tariff = next(price for prefix, price in TARIFFS if bnum.startswith(prefix))
    return {"result": 1, "callNumber": ACCESS_LINE, "tarif": tariff}


def token(req, value):
    tokens[req.number("mobile")] = value
    return {"result": 1}


ENDPOINTS = {
    "register": (("bkto", "mobile", "email", "newsletter"), register),
    "check": (("bkto", "mobile"), check),
    "verify": (("bkto", "mobile", "pinCode"), verify),
    "call": (("aNum", "bNum"), call),
    "tokenregister": (("token", "device", "mobile"), lambda req: token(req, req.data.get("token", ""))),
    "tokenunregister": (("token", "device", "mobile"), lambda req: token(req, "")),
}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        mobile = parse_qs(url.query).get("mobile", [""])[0]
        if url.path != "/operator/account":
            return self.answer(404, {})
        with lock:
            self.answer(200, dict(accounts.get(mobile, {}), token=tokens.get(mobile, "")))

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        path = urlparse(self.path).path
        with lock:
            if path == "/operator/incoming-call":
                account = accounts.get(form.get("from", [""])[0])
                if account is None or account["state"] != "call":
                    return self.answer(200, {"result": 0})
                account.update(state="pin", pinCode="%04d" % random.randint(0, 9999))
                return self.answer(200, {"result": 1})
            name = path.rsplit("/", 1)[-1]
            if not path.startswith("/api/") or name not in ENDPOINTS:
                return self.answer(404, {})
            try:
                req = Request(json.loads(form["json"][0]))
                fields, handle = ENDPOINTS[name]
                if not req.signed(*fields):
                    return self.answer(200, refusal(-1, "Die Anfrage ist ungültig signiert.", "Fehler"))
                self.answer(200, handle(req))
            except (KeyError, ValueError):
                self.answer(200, refusal(-1, "Die Anfrage ist unvollständig.", "Fehler"))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 443
    here = os.path.dirname(os.path.abspath(__file__))
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(here, "cert.pem"), os.path.join(here, "key.pem"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.socket = tls.wrap_socket(server.socket, server_side=True)
    print("API stand-in on port %d" % port, flush=True)
    server.serve_forever()
