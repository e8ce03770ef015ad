#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that the dependency plugin copied (their
# classes into target/classes, those only tests use into target/test-classes), rewrites the three things
# in their resources that Debian's aapt 1 rejects, and makes R for the app and for every AAR
# package, with target/resources.ap_ for Robolectric, in one aapt call.
set -euo pipefail
target=$1 framework=$2
cd "$(dirname "$0")"

unpack() { # $1: folder of copied AARs, $2: class folder, $3: folder of AARs to leave out
	mkdir -p "$2"
	for aar in "$1"/*/*.aar; do
		[ -e "$aar" ] && [ ! -e "$3/${aar#"$1"/}" ] || continue
		local dir=${aar%.aar}
		[ ! -d "$dir" ] || continue # unpacked by an earlier run of this build
		mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
		done
	done
}
unpack "$target/aar" "$target/classes" /nonexistent
unpack "$target/aar-test" "$target/test-classes" "$target/aar"

sources=() packages=()
for dir in "$target"/aar/*/*/; do
	[ -f "$dir/AndroidManifest.xml" ] || continue
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	[ -d "$dir/res" ] || continue
	sources+=(-S "$dir/res")
	find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
		s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
		s{(<attr name="android:[^"]*")\s+format="[^"]*"}{$1}g;
		s{<attr format="[^"]*"\s+(name="android:[^"]*")}{<attr $1}g' {} +
	find "$dir/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
done

mkdir -p "$target/generated-sources/r" "$target/assets"
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I "$framework" \
	-S src/main/res "${sources[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
