#!/usr/bin/env bash
# Build step called by pom.xml (exec-maven-plugin).
#   resources.sh aar BASEDIR TARGET   unpacks the AARs that dependency:copy-dependencies put in
#                                     TARGET/aar (app) and TARGET/aar-all (app + tests), puts their
#                                     classes into TARGET/classes (test-only ones into TARGET/test-classes)
#                                     and has Debian's aapt make R and the resource apk.
#   resources.sh test BASEDIR TARGET  writes Robolectric's test_config.properties and the stand-in
#                                     server's key store TARGET/standin.p12.
set -euo pipefail
step=$1 base=$2 target=$3
unpacked=$target/aar-unpacked

# Unzips an AAR's classes.jar (and libs/*.jar) into a class folder.
classes_into() {
  local dir=$1 out=$2 jar
  mkdir -p "$out"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # exit 11: the jar has no META-INF to leave out
    unzip -qo "$jar" -x 'META-INF/*' -d "$out" >/dev/null 2>&1 || [ $? -eq 11 ]
  done
}

if [ "$step" = aar ]; then
  mkdir -p "$unpacked" "$target/generated-sources/r"
  stamp=$unpacked/.done
  list=$(cd "$target" && ls aar aar-all | md5sum)
  if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$list" ] && [ -f "$target/resources.ap_" ] \
     && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" -newer "$target/resources.ap_" 2>/dev/null | head -1)" ]; then
    exit 0
  fi
  res_args=() packages=kr.co.fenlera.common
  for aar in "$target"/aar-all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ ! -f "$target/aar/$name.aar" ]; then
      classes_into "$dir" "$target/test-classes"
      continue
    fi
    classes_into "$dir" "$target/classes"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages=$packages:$pkg
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt 1 reads no <id name="x"/>; it reads the same id as <item type="id" name="x"/>.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec \
        sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      res_args+=(-S "$dir/res")
    fi
  done
  assets=()
  [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
  rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
  aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${assets[@]}" \
    -F "$target/resources.ap_"
  echo "$list" > "$stamp"
elif [ "$step" = test ]; then
  config=$target/test-classes/com/android/tools
  mkdir -p "$config"
  cat > "$config/test_config.properties" <<CONF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=kr.co.goddak.magicapp
CONF
  if [ ! -f "$target/standin.p12" ]; then
    keytool -genkeypair -keystore "$target/standin.p12" -storetype PKCS12 \
      -storepass standin -keypass standin -alias standin -keyalg RSA -keysize 2048 \
      -validity 3650 -dname CN=standin \
      -ext san=dns:m.appservice.example,dns:play.google.com,dns:admin.noticehub.example,dns:assets.example,dns:shop.example,dns:localhost,ip:127.0.0.1 \
      2>/dev/null
  fi
fi
