#!/bin/bash
# Starts the stand-in for the app's backend (stubs/server/server.py) on 127.0.0.1 ports 80 and 443 unless
# it already answers. Makes once, in target/stub-server/, a self-signed certificate for every host name in
# stubs/hosts (openssl) and the trust store the JVM is told about (truststore.jks, password changeit,
# keytool); the server logs to target/stub-server/server.log and its pid is in server.pid.
set -e
cd "$(dirname "$0")/.."
D=target/stub-server
# the address the names in stubs/hosts point at (127.0.0.1; another loopback address keeps a second copy apart)
ADDR=$(awk '!/^#/ && NF >= 2 { print $1; exit }' stubs/hosts)
mkdir -p "$D"
exec 9>"$D/.lock"
flock 9 2>/dev/null || true

# prints the stand-in's answer to a GET of path $1; fails when nothing answers
get() {
	python3 -c 'import http.client, sys
c = http.client.HTTPConnection(sys.argv[1], 80, timeout=5)
c.request("GET", sys.argv[2]); sys.stdout.write(c.getresponse().read().decode())' "$ADDR" "$1" 2>/dev/null
}

answers() {
	get "/mobileV3/appjson.ashx?message=70003" | grep -q city_list
}

trust() {
	rm -f "$D/truststore.jks"
	keytool -importcert -noprompt -alias stub-backend -file "$D/cert.pem" -keystore "$D/truststore.jks" \
		-storepass changeit -storetype JKS >/dev/null 2>&1 || { echo "keytool failed" >&2; exit 1; }
}

if answers; then
	# running already; a cleaned target/ loses the trust store, so make it again from the server's certificate
	if [ ! -s "$D/truststore.jks" ]; then
		get /__test/cert > "$D/cert.pem"
		trust
	fi
	exit 0
fi

if [ ! -s "$D/cert.pem" ] || [ ! -s "$D/key.pem" ] || [ stubs/hosts -nt "$D/cert.pem" ]; then
	SAN=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "%sDNS:%s", (n++ ? "," : ""), $i }' stubs/hosts)
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=api.example" -keyout "$D/key.pem" \
		-out "$D/cert.pem" -addext "subjectAltName=$SAN,IP:$ADDR" 2>/dev/null
	trust
fi
[ -s "$D/truststore.jks" ] || trust

nohup python3 stubs/server/server.py "$D" 80 443 "$ADDR" >> "$D/server.log" 2>&1 < /dev/null 9>&- &
echo $! > "$D/server.pid"
for i in $(seq 50); do
	answers && exit 0
	sleep 0.2
done
echo "stand-in backend did not start; see $D/server.log" >&2
tail -n 20 "$D/server.log" >&2
exit 1
