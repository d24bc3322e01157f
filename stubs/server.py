#!/usr/bin/env python3
"""Stand-in for the provider's content server, serving data.json beside it as the JSON that the
app's ContentManager asks for, with a 404 for what it lacks. Its activation always refuses, as a
licence server's stand-in does. Usage: python3 stubs/server.py [port]: 8080 by default, 0 for
any free one; it prints the port once it listens."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json")) as data_file:
    DATA = json.load(data_file)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        section = [item for item in DATA["items"] if str(item["section"]) == query.get("section")]
        if url.path == "/categories":
            self.reply(200, DATA["categories"])
        elif url.path == "/items":
            self.reply(200, [item for item in section
                             if query.get("category", str(item["categoryId"])) == str(item["categoryId"])])
        elif url.path == "/details":
            found = [item for item in section if str(item["id"]) == query.get("id")]
            if found:
                self.reply(200, found[0])
            else:
                self.reply(404, {"error": "No movie %s in section %s" % (query.get("id"), query.get("section"))})
        elif url.path == "/activate":
            self.reply(403, {"error": "Activation refused: this stand-in grants no codes"})
        elif url.path == "/poster.png":
            with open(os.path.join(HERE, "poster.png"), "rb") as poster:
                self.send(200, "image/png", poster.read())
        else:
            self.reply(404, {"error": "Not found: " + url.path})

    def reply(self, status, body):
        # $BASE in the data stands for this server's own address, as the client reached it.
        text = json.dumps(body).replace("$BASE", "http://" + self.headers.get("Host", "localhost"))
        self.send(status, "application/json", text.encode())

    def send(self, status, content_type, data):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print(server.server_port, flush=True)
    server.serve_forever()
