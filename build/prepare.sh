#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R and the
# resource table with Debian's aapt, the stand-in server's certificate, and the hosts file that points
# the app's host names at this machine.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
ip=${2:-127.0.0.1}   # the loopback address the stand-in server answers on
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(); pkgs=()
for a in "$aars"/*.aar; do
  name=$(basename "$a" .aar); d=$aars/$name/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && pkgs+=("$pkg")
done
# AARs that only the tests use (androidx.test:monitor, which Robolectric brings).
for a in "$target"/test-aars/*.aar; do
  if [ ! -f "$aars/$(basename "$a")" ]; then
    unzip -p "$a" classes.jar > "$target/test-aar.jar" && unzip -qo "$target/test-aar.jar" -d "$target/test-classes"
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.melledor.www.melledor
CONF
# The stand-in server's certificate, trusted by the JVM of the tests and of the start.
hosts=$(grep -rhoE 'https?://[a-z0-9.-]+\.example' "$base/src/main/java" | sed 's#.*//##' | sort -u)
if [ ! -f "$target/stub-keystore.p12" ]; then
  san=$(printf 'dns:%s,' $hosts localhost); san=${san%,}
  keytool -genkeypair -storetype PKCS12 -keystore "$target/stub-keystore.p12" -storepass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver -ext "SAN=$san,ip:127.0.0.1" >/dev/null 2>&1
  keytool -exportcert -keystore "$target/stub-keystore.p12" -storepass changeit -alias stub -file "$target/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -storetype PKCS12 -keystore "$target/stub-truststore.p12" -storepass changeit \
    -alias stub -file "$target/stub.cer" >/dev/null 2>&1
fi
{ for h in $hosts; do echo "$ip $h"; done; echo "127.0.0.1 localhost"; } > "$target/hosts"
